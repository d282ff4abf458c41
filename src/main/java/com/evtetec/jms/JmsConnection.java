package com.evtetec.jms;

public abstract class JmsConnection {

    protected JmsDefinition jmsDef;
    protected JmsDefinition jmsReplyDef;

    public JmsConnection(){
    }

    /**
     * Builds both the request and reply definitions up front; either may be null, since
     * getInstance logs construction failures instead of throwing.
     */
    public JmsConnection(String JmsDefinitionName) throws JmsException{
        jmsDef = JmsDefinition.getInstance(JmsDefinitionName,false);
        jmsReplyDef = JmsDefinition.getInstance(JmsDefinitionName,true);

    }

    public void close() {
    }

    public JmsDefinition getJmsDef() throws JmsException {
        return jmsDef;
    }

}
