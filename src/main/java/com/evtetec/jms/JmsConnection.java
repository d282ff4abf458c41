/*
 * Base for JMS clients: the named constructor loads both the plain and the reply-side definition
 * for one name, and the no-argument constructor leaves both null.
 */
package com.evtetec.jms;

public abstract class JmsConnection {

    protected JmsDefinition jmsDef;
    protected JmsDefinition jmsReplyDef;

    public JmsConnection(){
    }

    public JmsConnection(String jmsDefinitionName) throws JmsException{
        jmsDef = JmsDefinition.getInstance(jmsDefinitionName,false);
        jmsReplyDef = JmsDefinition.getInstance(jmsDefinitionName,true);

    }

    public void close() {
    }

    public JmsDefinition getJmsDef() throws JmsException {
        return jmsDef;
    }

}
