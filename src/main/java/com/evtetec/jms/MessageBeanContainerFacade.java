package com.evtetec.jms;

import com.evtetec.logging.EventLogger;
import com.evtetec.logging.SystemLogger;
import com.evtetec.logging.audit.EventType;
import com.evtetec.util.AbstractInitializer;
import com.evtetec.util.Loader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.jms.MessageListener;

/**
 * This container manages a group of message beans for one JMS definition.
 * Each bean is a MessageListener instance of the configured class, wrapped
 * in a MessageBeanListener and attached to its own JmsReaderIF.
 */
public class MessageBeanContainerFacade
{
    private static final int MILLIS_PER_SECOND = 1000;

    private static final EventLogger evl = EventLogger.getLogger(MessageBeanContainerFacade.class);

    private String containerName = null;
    
    private Class msgListenerClass = null;
    private JmsDefinition jmsDef = null;

    /**
     * Keys are the readers and values their wrapping listeners; every access that walks or changes
     * the map synchronizes on this map object.
     */
    private HashMap msgBeans = null;  // MessageReader->MessageBeanListener objects map
    private Date startDate = null;
    
    private boolean isSubscribing = false;

    /**
     * Constructor, loads the settings for the given container name.
     */
    protected MessageBeanContainerFacade(String containerName_) throws JmsException
    {
        this.containerName = containerName_;
        this.msgBeans = new HashMap();
        
        // Settings are loaded in the constructor and again on every reset, so property changes
        // such as numBeans take effect when the container is next reset.
        loadSettings();
    }
    
    /**
     * Load properties and configuration settings
     */
    private void loadSettings() throws JmsException
    {
        try
        {
            jmsDef = JmsDefinition.getInstance(containerName);
            // The listener class must have a public no-argument constructor, because beans are
            // created later with newInstance().
            msgListenerClass = Loader.loadClass(jmsDef.getMsgListenerClass());
        }
        catch(Exception e)
        {
            // jmsDef may still be null here if getInstance itself failed.
            JmsException ee = 
                new JmsException("Error loading settings for container: "+containerName, jmsDef, e);
            throw ee;
        }       
    }
    
    /**
     * Returns the JmsDefinition object that defined this container.
     * 
     * @return Value of property jmsDef.
     */
    public JmsDefinition getJmsDef()
    {
        return jmsDef;
    }

    public String getContainerName()
    {
        return containerName;
    }

    /**
     * This method starts up the MessageBeanContainerFacade.
     * @throws JmsException
     */
    public void start() throws JmsException
    {
        // Start is just a reset on an empty map, which creates numBeans readers; the start date is
        // set only after that succeeds.
        resetMessageBeans();
        startDate = new Date();
    }
    
    /**
     * This method stops the MessageBeanContainerFacade.
     * @throws JmsException
     */
    public void stop() throws JmsException
    {
        destroyMessageBeans();
    }

    /**
     * Returns true if this container is listening and processing messages.
     * 
     * @return true if the message beans are active for this container.
     */
    public boolean isSubscribing()
    {
        return isSubscribing;
    }
    
    /**
     * This method closes all the bean message listeners, and clears the list 
     * of message beans.
     */
    private void destroyMessageBeans() throws JmsException
    {
        // Holding the map lock keeps a concurrent reset or info call from seeing a half-closed set
        // of readers.
        synchronized (msgBeans)
        {
            try
            {
                Iterator it = msgBeans.keySet().iterator();
    
                while (it.hasNext()) 
                {
                    JmsReaderIF jmsReader = (JmsReaderIF)it.next();
    
                    jmsReader.close();
                }
            }
            catch (Throwable th) // listen for any OutOfMemory errors as well
            {
                JmsException ee = 
                    new JmsException("JmsException occurred while closing the MessageBeans!", jmsDef, th);
                throw ee;
            }
            finally
            {
                // The map is cleared and the flag dropped even when a close throws, so readers
                // after the failing one stay unclosed but are forgotten.
                msgBeans.clear();
                isSubscribing = false;
            }
        }
    }

    /**
     * This method handles both first time creation, and reseting of the JMS subscription
     */  
    protected void resetMessageBeans() throws JmsException
    {
        try
        {
            loadSettings();
                
            // The flag stays false unless the whole reset completes; an exception part way leaves
            // the container reported as not subscribing.
            isSubscribing = false;
            synchronized (msgBeans)
            {
                /*
                 * Before we decide whether to create or destroy, remove the readers that have exited
                 * (along with their bean), so a closed reader is replaced rather than counted.
                 */
                Iterator readers = msgBeans.keySet().iterator(); 
                while(readers.hasNext())
                {
                    JmsReaderIF jmsReader = (JmsReaderIF)readers.next();
                    // Removing exited readers first means that, for example, with numBeans 5 and 2
                    // readers already closed, 2 new readers are created rather than none.
                    if(jmsReader == null || jmsReader.isClosed())
                    {
                        readers.remove();
                    }
                }

                int numBeans = msgBeans.size();

                if (numBeans < jmsDef.getNumBeans()) //creating
                {
                    int beansToAdd = jmsDef.getNumBeans() - numBeans;

                    JmsConnectionPool connPool = JmsConnectionPool.getInstance();

                    for (int i = 0; i < beansToAdd; i++)
                    {
                        // Each bean gets its own reader from the pool, so numBeans readers are
                        // held while the container runs.
                        // The bean is made before the reader is taken, so a bean that cannot be
                        // made leaves no reader behind.
                        MessageListener msgListener = (MessageListener)msgListenerClass.newInstance();
                        JmsReaderIF jmsReader = connPool.getJmsReader(jmsDef);

                        MessageBeanListener beanListener = new MessageBeanListener(msgListener);
                        jmsReader.setMessageListener(beanListener);
                        jmsReader.setExceptionListener(new JmsExceptionListener(this));
                        
                        msgBeans.put(jmsReader, beanListener);
                    }
                }
                else if (numBeans > jmsDef.getNumBeans()) //destroying
                {
                    int beansToRemove = numBeans - jmsDef.getNumBeans();

                    // HashMap iteration order is unspecified, so which readers are closed when
                    // shrinking is arbitrary and may include busy ones.
                    Iterator garbage = msgBeans.keySet().iterator();
                    for (int i = 0; i < beansToRemove; i++)
                    {
                        JmsReaderIF reader = (JmsReaderIF)garbage.next();
                        reader.close();
                        garbage.remove();
                    }
                }

                isSubscribing = true;
                // A container first brought up by a reset, as the agent does, counts as started
                // then, so JmsExceptionListener can weigh a restart.
                if (startDate == null)
                {
                    startDate = new Date();
                }
            }
        }
        catch (Throwable th) // listen for any OutOfMemory errors as well
        {
            JmsException ee = 
                new JmsException("JmsException occurred while starting the message bean listeners.", 
                    jmsDef, th);
            throw ee;
        }
    }
    
    /**
     * Returns the date and time this container was started.
     * @return Date representing date when the container was started.
     */
    public Date getStartDate() 
    {
        return startDate;
    }

    /**
     * This method calculates and returns the number of messages processed by all the 
     * message beans in the container.
     * @return the number of messages processed by all the beans.
     */
    public long getCount()
    {
        long count = 0;
        
        synchronized(msgBeans)
        {
            Iterator it = msgBeans.values().iterator();
            while(it.hasNext())
            {
                MessageBeanListener bean = (MessageBeanListener) it.next();
                count += bean.getCount();
            }
        }

        return count;
    }

    /**
     * This method returns the number of message beans in the container.
     * @return the number of beans in the container.
     */
    public int getMessageBeanCount()
    {
        synchronized(msgBeans)
        {
            // Counts closed readers too until the next reset removes them.
            return msgBeans.size();
        }
    }

    /**
     * This method simply returns the List of MessageBeanInfo objects for 
     * the container of message beans.
     * @return List of MessageBeanInfo objects.
     */
    public List getMessageBeanInfoList()
    {
        List infoList = new ArrayList();

        synchronized(msgBeans)
        {
            Iterator readers = msgBeans.keySet().iterator();
            while(readers.hasNext())
            {
                MessageBeanInfo info = new MessageBeanInfo();
                JmsReaderIF reader = (JmsReaderIF)readers.next();
                info.setConnected(!reader.isClosed());

                MessageBeanListener bean = (MessageBeanListener)msgBeans.get(reader);
                info.setActive(bean.isActive());
                info.setActiveTime(bean.getActiveTime());
                info.setLastActiveDuration(bean.getLastExecutionDuration());
                info.setCount(bean.getCount());
                info.setStatus(bean.getStatus());

                infoList.add(info);
            }
        }

        return infoList;
    }
    
    /**
     * This method refreshes all of the message beans readers.  This is accomplished
     * by looking at each reader whose bean is currently active.  If the bean has been
     * processing a message longer than the configured maximum active time (seconds),
     * the reader is closed and removed from the map.  The calling method should then
     * call resetMessageBeans(), which will notice the missing reader and add another.
     * 
     * @return List whose first element is the status text and whose optional second
     * element describes the resets that were done.
     */  
    protected List refreshMessageBeanReaders() throws JmsException
    {
        List results = new ArrayList();
        StringBuffer status = new StringBuffer("Beginning refresh message bean readers.\n");
        long maxActiveTime = 0;
        try
        {
            AbstractInitializer init = AbstractInitializer.getInitializer();
            Properties props = init.getProps("jms.properties");
            // The limit is in seconds; a missing, zero, negative or unparsable value disables
            // hung-reader detection.
            maxActiveTime = Long.parseLong(props.getProperty("messageBeanContainer_max_activeTime", "0"));
        }
        catch(Exception e)
        {
            String errMsg = "Error in reading the messageBeanContainer_max_activeTime from " + 
                "properties file, method will not run.";
            status.append(errMsg+e.toString());
            SystemLogger.error(errMsg, e);
        }
        if(maxActiveTime <= 0)
        {
            status.append("Message Bean timeouts are disabled.\n");
            results.add(status.toString());
            return results;
        }
        
        // put this in milliseconds, as we get the currentTimeMillis() from system
        maxActiveTime *= MILLIS_PER_SECOND;
        
        try
        {
            boolean reset = false;
            StringBuffer resets = new StringBuffer();
            synchronized (msgBeans)
            {
                Iterator readers = msgBeans.keySet().iterator();
                Date date = new Date(System.currentTimeMillis());
                resets.append("<ul>Resets at "+date.toString()+".<br>");
                while(readers.hasNext())
                {
                    JmsReaderIF reader = (JmsReaderIF)readers.next();
                    MessageBeanListener bean = (MessageBeanListener)msgBeans.get(reader);
                    // Idle beans are skipped; only a bean still inside onMessage can be considered
                    // hung.
                    if(bean.isActive())
                    {
                        long activeTime = bean.getActiveTime();
                        if(activeTime > maxActiveTime)
                        {
                            reset = true;
                            String beanStatus = "<li>Container: "+containerName+" Closing hung reader; "+
                                ". Active for "+activeTime+" milliseconds. " + "Processed "+
                                bean.getCount()+ " messages.</li>";
                            resets.append(beanStatus);
                            
                            evl.sendEvent(beanStatus, EventType.FATAL, this);
                            
                            // Closing the reader stops delivery but does not interrupt the thread
                            // already inside onMessage; the bean is simply dropped from the map.
                            reader.close();
                            readers.remove();
                        }
                    }
                }
                resets.append("</ul>");
            }

            status.append("End refresh message bean readers.");
            if(reset)
            {
                results.add(status.toString());
                results.add(resets.toString());
            }
            else
            {
                results.add(status.toString());
            }
        }
        catch (Throwable th) // listen for any OutOfMemory errors as well
        {
            JmsException ee = 
                new JmsException("JmsException occurred while starting the message bean listeners.", 
                    jmsDef, th);
            throw ee;
        }
        return results;
    }
}
