package com.evtetec.jms;

import com.evtetec.agent.Agent;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.EventType;
import com.evtetec.util.AbstractInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This agent will reset the MessageBeanContainers when the properties are changed.
 * They will be reset individually, eg, they will be closed and reopened,
 * taking on any new property changes such as numBeans, etc.
 */
public class MessageBeanContainerAgent extends Agent
{
    /**
     * This static HashMap is used to keep track of MessageBeanListener thread resets.
     * The key is the container name.
     * The value is the StringBuffer of messages, showing resets and a rough time when they happened.
     */
    private static HashMap resetsMap = new HashMap();

    
    /**
     * Hosts the containers: a pass every interval, in seconds, given as the first argument.
     */
    public static void main(String[] args) throws InterruptedException
    {
        long interval = Long.parseLong(args[0]) * 1000;
        MessageBeanContainerAgent agent = new MessageBeanContainerAgent();
        agent.init();
        while (true)
        {
            agent.doWork();
            agent.evl.sendEvent(agent.getStatus(), EventType.INFO, agent);
            Thread.sleep(interval);
        }
    }

    /* (non-Javadoc)
     * @see com.evtetec.agent.Agent#init()
     */
    public void init()
    {
    }

    
    /* (non-Javadoc)
     * @see com.evtetec.agent.Agent#doWork()
     */
    public void doWork()
    {
        // The status field is overwritten at the start and again at the end, so a reader polling
        // mid-run sees only the "Attempting" header, never a partial result list.
        status = "Attempting to Update all Containers:<BR>";

        StringBuffer currStatus = new StringBuffer("Results:<BR>");
        
        // This list is mutated below: names that already exist are removed from it, so whatever is
        // left after the first loop is treated as a new container to start.
        List propNames = getContainerNamesFromProps();
        // The factory list already merges cached containers with configured ones, so every
        // configured name appears here too; the second loop only starts names that were configured
        // but not returned by this call.
        List names = MessageBeanContainerFacadeFactory.getContainerNames();
        Iterator it = names.iterator();
        
        while(it.hasNext())
        {
            String name = (String) it.next();
            try
            {
                // A name that is no longer configured falls to the else branch and is stopped, not
                // removed from the factory cache; it will keep appearing in later runs as "Already
                // Stopped".
                if(propNames.contains(name))
                {
                    /* Now we can remove the name from the props group.. at the end of the loop,
                     * the names that are left will be the new containers (since those that did exist
                     * would have been removed from this propNames group).
                     */
                    propNames.remove(name);

                    // The reset history is kept per container name for the life of the class, so
                    // the messages accumulate across runs and are never trimmed.
                    if(!resetsMap.containsKey(name))
                    {
                        resetsMap.put(name, new StringBuffer());
                    }
                    
                    MessageBeanContainerFacade container = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade(name);

                    // The refresh must come before resetMessageBeans, because refresh closes and
                    // removes hung readers and reset then refills the map back up to numBeans.
                    List results = container.refreshMessageBeanReaders(); 
                    // Element 0 is always the status text; element 1 is present only when at least
                    // one hung reader was closed.
                    if(results != null)
                    {
                        currStatus.append(results.get(0));
                        if(results.size() > 1)
                        {
                            ((StringBuffer)resetsMap.get(name)).append(results.get(1));
                        }
                    }

                    container.resetMessageBeans();
                    currStatus.append(name + " Successfully Updated: " + container.getMessageBeanCount() + " beans.<BR>");
                }
                else
                {
                    /* To cull an old container, we just need to stop it.
                     */
                    MessageBeanContainerFacade container = MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade(name);
                
                    if(container.isSubscribing())
                    {
                        container.stop();
                        currStatus.append(name + " Successfully Stopped.<BR>");
                    }
                    else
                    {
                        currStatus.append(name + " Already Stopped, no action taken.<BR>");
                    }
                }
                
                // Stopped containers may have no entry in resetsMap, so a null here prints an
                // empty history instead of failing.
                Object containerResets = resetsMap.get(name);
                currStatus.append("Message Bean Thread Resets:<BR>"+(containerResets == null ? "" : containerResets.toString()));
            }
            catch(JmsException ee)
            {
                currStatus.append(name + " Unsuccessful : "+ee.toString() + ".<BR>");
                evl.sendException("Error reseting Message Bean Container.", 
                    EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, ee, this);
            }
        }

        /* Anything remaining in the propNames list is new, so start those containers.
         * A container that is already subscribing is only reported as 'confused'.
         */
        Iterator newContainers = propNames.iterator();
        while(newContainers.hasNext())
        {
            String name = (String) newContainers.next();
            try
            {
                MessageBeanContainerFacade container = 
                    MessageBeanContainerFacadeFactory.getMessageBeanContainerFacade(name);
                                
                // Reaching this branch means the factory did not list a name that is nonetheless
                // subscribing; it is reported, not restarted.
                if(container.isSubscribing())
                {
                    currStatus.append(name + " Confused.. Exists but thought it didn't.<BR>");
                    evl.sendEvent("Confused: Message Bean Container Already Started.. thought it didn't exist: " + 
                        name, EventType.INFO, this);
                }
                else
                {
                    container.start();
                    currStatus.append(name + " Successfully Added.<BR>");
                    evl.sendEvent("Message Bean Container Listener Started: " + name, EventType.INFO, this);
                }
            }
            catch(JmsException ee)
            {
                currStatus.append(name + " Unsuccessful (Could not add) : "+ee.toString() + ".<BR>");
                evl.sendException("Error adding Message Bean Container.", 
                    EventType.EXCEPTION, ErrorCode.MESSAGING_EXCEPTION, ee, this);
            }
        }

        status = currStatus.toString();
    }


    /**
     * This method simply takes the properties file and iterates 
     * it, building a List of all the jms container names for this
     * app.
     * 
     * @return List of Strings representing container names for this App.
     */
    private List getContainerNamesFromProps()
    {
        List names = new ArrayList();
        
        /* Before we can do anything, let's find out which containers
         * we've got configured, along with the text names we need to use
         */
        AbstractInitializer init = AbstractInitializer.getInitializer();
        Properties props = init.getProps("jms.properties");
        // An app-specific "<appName>_CONTAINERS" entry takes precedence; the plain "CONTAINERS"
        // entry is only read when it is absent, and an empty default yields an empty list.
        String containerListStr = props.getProperty(init.getAppName()+"_CONTAINERS", null);
        if(containerListStr == null)
        {
            containerListStr = props.getProperty("CONTAINERS", "");
        }

        // Tokens are split on commas and trimmed, so "a, b" yields "a" and "b".
        StringTokenizer containerList = new StringTokenizer(containerListStr, ",");
        while(containerList.hasMoreTokens())
        {
            String containerName = containerList.nextToken().trim();
            names.add(containerName);
        }
        
        return names;
    }
}
