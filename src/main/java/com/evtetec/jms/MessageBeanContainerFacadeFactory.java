package com.evtetec.jms;

import com.evtetec.util.AbstractInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is used to create and cache MessageBeanContainerFacade instances by name.
 * 
 */
public class MessageBeanContainerFacadeFactory
{
    /**
     * Stores the containers created so far, keyed by name.
     */
    private static HashMap containers = null;
    
    /**
     * Private constructor, only static methods are used.
     *
     */
    private MessageBeanContainerFacadeFactory()
    {}

    /**
     * Returns the container with the given name, creating it on first use.
     * 
     * @param containerName name of the container in
     * the jms properties file.
     * @return MessageBeanContainerFacade corresponding to the given name.
     * @throws JmsException
     */
    public static synchronized MessageBeanContainerFacade getMessageBeanContainerFacade(
        String containerName) throws JmsException
    {
        if(containers == null)
        {
            containers = new HashMap();
        }
        MessageBeanContainerFacade facade = null;
        
        if(containers.containsKey(containerName))
        {
            facade = (MessageBeanContainerFacade)containers.get(containerName);
        }

        if(facade == null)
        {
            // A constructor failure throws before the put, so nothing is cached for that name and
            // the next call tries again.
            facade = new MessageBeanContainerFacade(containerName);
            containers.put(containerName, facade);
        }
    
        return facade;
    }

    /**
     * This method is used to retrieve the list of the names of all the containers 
     * for this app, both those already created and those configured in the
     * properties file.
     * 
     * @return List of Strings, which are the names of the containers for this app.
     */
    public static synchronized List getContainerNames()
    {
        // Cached names come first, then configured names not already present, so each name appears
        // once.
        List names = new ArrayList();
        
        // get the list of already initialized containers...
        if(containers != null)
        {
            Iterator it = containers.keySet().iterator();
            while(it.hasNext())
            {
                names.add(it.next());
            }
        }

        // now get them from the properties file... (in case any have not been formally initialized)
        AbstractInitializer init = AbstractInitializer.getInitializer();
        Properties props = init.getProps("jms.properties");
        // Same precedence as the agent: the app-specific entry wins over the plain "CONTAINERS"
        // entry.
        String containerListStr = props.getProperty(init.getAppName()+"_CONTAINERS", null);
        if(containerListStr == null)
        {
            containerListStr = props.getProperty("CONTAINERS", "");
        }

        StringTokenizer containerList = new StringTokenizer(containerListStr, ",");
        while(containerList.hasMoreTokens())
        {
            String containerName = containerList.nextToken().trim();
            
            if(!names.contains(containerName))
            {
                names.add(containerName);
            }
        }
        
        return names;
    }
}
