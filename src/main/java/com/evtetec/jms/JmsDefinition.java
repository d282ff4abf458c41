/*
 * Builds and caches JMS connection settings read from jms.properties, keyed by definition name
 * plus a reply flag. getInstance looks in a process-wide map and, on a miss, constructs a
 * definition whose factory, destination and reply-to names are assembled from prefix, separator
 * and factory-name properties with several fallback levels. Each definition built from properties
 * registers itself as a listener on that file, and any update clears the whole cache so the next
 * getInstance rebuilds from fresh values. A second, package-level constructor builds an uncached
 * definition from an explicit type, factory and destination, and package-level setters change some
 * fields after construction.
 */
package com.evtetec.jms;

import com.evtetec.logging.SystemLogger;
import com.evtetec.util.AbstractInitializer;
import com.evtetec.util.CachedPropertiesListener;
import com.evtetec.util.PropertyHelper;

import java.util.HashMap;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.Destination;

/**
 * <b>JmsDefinition</b><br>
 * The structure representing the definition of attributes required to
 * establish a JMS connection to a middleware layer for use in posting and
 * receiving of messages.
 *
 */
public class JmsDefinition implements Cloneable, CachedPropertiesListener{

    /**
     * TOPIC JMS types.
     */
    public static final String TOPIC = "TOPIC";
    /**
     * QUEUE JMS types.
     */
    public static final String QUEUE = "QUEUE";

    /**
     * Joins the definition name and reply flag into the cache key, e.g. "ORDERS-false" and
     * "ORDERS-true".
     */
    private static final String KEY_SEPARATOR = "-";
    private static final String JMS_PROPS_FILE_NAME = "jms.properties";
    private static final String DEFAULT_JMS_SEP = "/";
    private static final String DEFAULT_QCF_PREFIX = "qcf";
    /**
     * Used when JMS_<name>_EXPIRE is absent or does not parse as a long.
     */
    private static final long DEFAULT_EXPIRE = 90000;
    /**
     * Used when JMS_<name>_DELIVMODE is absent or does not parse as an int.
     */
    private static final int DEFAULT_DELIVERY_MODE = DeliveryMode.NON_PERSISTENT;
    private static final int DEFAULT_NUM_BEANS = 5;
    /**
     * Both allow-empty flags start true; only an explicit "false" property turns one off.
     */
    private static final boolean DEFAULT_EMPTY_QUEUE = true;
    private static final boolean DEFAULT_TRANSACTED = false;

    /**
     * Created lazily under the class lock, then guarded by locking the map itself; values are only
     * ever non-null definitions, and onPropertiesUpdate empties it.
     */
    private static HashMap instances = null;

    private String jmsConnectionType = QUEUE;
    private String initialContextFactoryName;
    private String providerURL;
    private String jmsDestination;
    private String jmsReplyTo;
    private String jmsConnectionFactoryName;
    private String username;
    private String password;
    private String msgSelector;
    private String msgListenerClass;
    private String definitionName;
    private boolean rqEmpty = DEFAULT_EMPTY_QUEUE;
    private boolean rsEmpty = DEFAULT_EMPTY_QUEUE;
    private long expire = DEFAULT_EXPIRE;
    private boolean transacted = DEFAULT_TRANSACTED;
    private int delivMode = DEFAULT_DELIVERY_MODE;
    private int numBeans = DEFAULT_NUM_BEANS;
    /**
     * Set only by the package-level constructor; definitions built from properties keep it null.
     */
    private Destination dynamicDestination = null;

    /**
     * Runs for every property-built definition, so each cached instance adds one more listener; a
     * callback on any of them clears the shared cache.
     */
    private JmsDefinition() {
        AbstractInitializer.getInitializer().addPropertiesListener(JMS_PROPS_FILE_NAME, this);
    }

    /**
     * Builds a definition from arguments instead of JMS_<name>_* keys; it is not cached, does not
     * register as a listener, uses dest verbatim with no suffix, and leaves jmsReplyTo null.
     */
    JmsDefinition(String type, String inputQCF, String dest, Destination dynamicDestinationIn) {

        AbstractInitializer init = AbstractInitializer.getInitializer();

        Properties props = init.getProps(JMS_PROPS_FILE_NAME);

        String appName = init.getAppName();
        String nodeName = AbstractInitializer.getNodeName();

        definitionName = dest;

        dynamicDestination = dynamicDestinationIn;

        initialContextFactoryName = PropertyHelper.readPropsValue("INITIAL_CONTEXT_FACTORY", props, true);

        providerURL = PropertyHelper.readPropsValue("PROVIDER_URL", props, true);
        String jmsSeparator = PropertyHelper.readPropsValue("JMS_SEPARATOR", props, true, DEFAULT_JMS_SEP);
        String jmsPrefix = PropertyHelper.readPropsValue("JMS_PREFIX", props, true) + jmsSeparator;
        // With JMS_PREFIX "jms" and the default separator and QCF prefix this gives "jms/qcf/".
        String jmsQcfPrefix = jmsPrefix
                        + PropertyHelper.readPropsValue("JMS_QCF_PREFIX", props, true,
                                                        DEFAULT_QCF_PREFIX)
                        + jmsSeparator;

        // Any other type, including null, yields QUEUE; the match ignores case.
        if(type != null && type.equalsIgnoreCase(TOPIC)){
            jmsConnectionType = TOPIC;
        }else{
            jmsConnectionType = QUEUE;
        }

        // QCF assignment; Use inputQCF if available, otherwise app level, then
        // node level, followed by default QCF

        String qcfName = (inputQCF == null) ? props.getProperty(appName + "_CONNECTION_FACTORY") : inputQCF;
        qcfName = (qcfName == null) ? props.getProperty(nodeName + "_CONNECTION_FACTORY") : qcfName;
        qcfName = (qcfName == null) ? props.getProperty("DEFAULT_CONNECTION_FACTORY") : qcfName;
        // A found name is trimmed, including an inputQCF passed in; only when every lookup is null
        // is the literal DEFAULTQCF used.
        qcfName = (qcfName == null) ? "DEFAULTQCF" : qcfName.trim();

        // E.g. jmsQcfPrefix "jms/qcf/" and qcfName "QCF1" give "jms/qcf/QCF1", and dest "ORDERS"
        // below gives "jms/QCF1/ORDERS".
        jmsConnectionFactoryName = jmsQcfPrefix + qcfName;

        jmsDestination = jmsPrefix + qcfName + jmsSeparator + dest;

        // These repeat the field initializer defaults; transacted keeps its initializer value
        // false.
        expire = JmsDefinition.DEFAULT_EXPIRE;
        delivMode = DEFAULT_DELIVERY_MODE;
        numBeans = DEFAULT_NUM_BEANS;
        rqEmpty = DEFAULT_EMPTY_QUEUE;
        rsEmpty = DEFAULT_EMPTY_QUEUE;

        // Key uses the trimmed factory name and dest, e.g. REPLY_USERNAME_QCF1_ORDERS, and falls
        // back to REPLY_USERNAME_DEFAULT when that is null; the password follows the same two
        // steps.
        username = PropertyHelper.readPropsValue("REPLY_USERNAME_" + qcfName
                + '_' + dest, props, true, null);
        if (username == null) {
            username = PropertyHelper.readPropsValue("REPLY_USERNAME_DEFAULT",
                    props, true, null);
        }
        password = PropertyHelper.readPropsValue("REPLY_PASSWORD_" + qcfName
                + '_' + dest, props, true, null);
        if (password == null) {
            password = PropertyHelper.readPropsValue("REPLY_PASSWORD_DEFAULT",
                    props, true, null);
        }

        // Definitions built this way never carry a selector or listener class.
        msgSelector = null;
        msgListenerClass = null;
    }

    /**
     * this() runs first, so the listener is registered before any property is read; the reply flag
     * decides whether the reply-to name becomes the destination.
     */
    private JmsDefinition(Properties props, String name, boolean replyToFlag) {
        this();

        definitionName = name;

        AbstractInitializer init = AbstractInitializer.getInitializer();

        String appName = init.getAppName();
        String nodeName = AbstractInitializer.getNodeName();

        initialContextFactoryName = PropertyHelper.readPropsValue(
                "INITIAL_CONTEXT_FACTORY", props, true);

        providerURL = PropertyHelper.readPropsValue("PROVIDER_URL", props, true);

        String jmsSeparator = PropertyHelper.readPropsValue("JMS_SEPARATOR",
                props, true, DEFAULT_JMS_SEP);

        String jmsPrefix = PropertyHelper.readPropsValue("JMS_PREFIX", props,
                true) + jmsSeparator;

        String jmsQcfPrefix = jmsPrefix
                + PropertyHelper.readPropsValue("JMS_QCF_PREFIX", props, true,
                        DEFAULT_QCF_PREFIX) + jmsSeparator;


        // An absent type property gives QUEUE, and the next line reduces any value to exactly
        // TOPIC or QUEUE, ignoring case.
        jmsConnectionType = PropertyHelper.readPropsValue("JMS_" + name
                + "_TYPE", props, true, QUEUE);

        jmsConnectionType = (jmsConnectionType.equalsIgnoreCase(TOPIC)) ? TOPIC
                : QUEUE;

        // Lookup order is name plus app, name plus node, name alone, app, node,
        // DEFAULT_CONNECTION_FACTORY, then DEFAULTQCF; the first non-null wins, so an empty
        // property value counts as found.
        String qcfName = props.getProperty("JMS_" + name +
                "_CONNECTION_FACTORY_"  +  appName);
        qcfName = (qcfName == null) ?
                    props.getProperty("JMS_" + name + "_CONNECTION_FACTORY_" + nodeName) :
                    qcfName;
        qcfName = (qcfName == null) ?
                    props.getProperty("JMS_" + name + "_CONNECTION_FACTORY") :
                    qcfName;
        qcfName = (qcfName == null) ?
                    props.getProperty(appName + "_CONNECTION_FACTORY") :
                    qcfName;
        qcfName = (qcfName == null) ?
                    props.getProperty(nodeName + "_CONNECTION_FACTORY") :
                    qcfName;
        qcfName = (qcfName == null) ?
                    props.getProperty("DEFAULT_CONNECTION_FACTORY") :
                    qcfName;
        qcfName = (qcfName == null) ? "DEFAULTQCF" : qcfName.trim();

        jmsConnectionFactoryName = jmsQcfPrefix + qcfName;

        // set suffix, if necessary

        String suffix =
                props.getProperty(appName + "_SUFFIX", "").trim();
        // Boolean.valueOf is true only for "true" in any case, so any other text or an absent key
        // leaves the suffix off; the suffix itself comes from <app>_SUFFIX, trimmed, empty when
        // absent.
        boolean useSuffix =
                Boolean.valueOf((PropertyHelper
                        .readPropsValue("JMS_" + name + "_USE_SUFFIX",
                                        props, true, "false")));

        // The destination name defaults to the definition name itself.
        String jmsd = PropertyHelper.readPropsValue("JMS_" + name +
                                                    "_DESTINATION", props,
                                                    true, name);
        // E.g. name ORDERS with no _DESTINATION key, suffix "_T1" and USE_SUFFIX true give
        // "ORDERS_T1", so jmsDestination becomes "jms/QCF1/ORDERS_T1".
        jmsd = (useSuffix) ? jmsd + suffix : jmsd;

        jmsDestination = jmsPrefix + qcfName + jmsSeparator + jmsd;

        jmsReplyTo = null;
        String jmsr = props.getProperty("JMS_" + name + "_REPLYTO");
        // A reply-to is built only for non-blank text; the value is tested trimmed but used
        // untrimmed.
        if (jmsr != null && jmsr.trim().length() > 0) {
            jmsr = (useSuffix) ? jmsr + suffix : jmsr;
            jmsReplyTo = jmsPrefix + qcfName + jmsSeparator + jmsr;
        }

        // The reply-side definition sends to the reply-to name and has no reply-to of its own;
        // with no reply-to configured its destination becomes null.
        if (replyToFlag) {
            jmsDestination = jmsReplyTo;
            jmsReplyTo = null;
        }

        String expireStr = PropertyHelper.readPropsValue("JMS_" + name + "_EXPIRE", props, true, null);
        expire = parseLong(expireStr, JmsDefinition.DEFAULT_EXPIRE);

        String transactedStr = PropertyHelper.readPropsValue("JMS_" + name + "_TRANSACTED", props, true, null);
        // Only "true", ignoring case, makes the definition transacted; absent or other text gives
        // false.
        transacted = "true".equalsIgnoreCase(transactedStr);

        String deliveryModeStr = PropertyHelper.readPropsValue("JMS_" +
                name + "_DELIVMODE", props, true, null);
        // Absent or non-numeric text gives NON_PERSISTENT; any parsable integer is kept as it is.
        delivMode = parseInt(deliveryModeStr, DEFAULT_DELIVERY_MODE);

        String numBeansStr = PropertyHelper
                .readPropsValue("JMS_" + name + "_BEANS", props, true,
                        null);
        numBeans = parseInt(numBeansStr, DEFAULT_NUM_BEANS);

        String emptyRQStr = PropertyHelper.readPropsValue("JMS_" + name +
                "_ALLOW_RQEMPTY", props, true, null);
        // Null or any text other than "false", ignoring case, leaves the flag true.
        rqEmpty = (!"false".equalsIgnoreCase(emptyRQStr));

        String emptyRSStr = PropertyHelper.readPropsValue("JMS_" + name +
                "_ALLOW_RSEMPTY", props, true, null);
        rsEmpty = (!"false".equalsIgnoreCase(emptyRSStr));

        username = PropertyHelper.readPropsValue("JMS_" + name + "_USERNAME",props, true);

        password = PropertyHelper.readPropsValue("JMS_" + name + "_PASSWORD", props, true);

        msgSelector = PropertyHelper.readPropsValue("JMS_" + name + "_MSGSELECTOR", props, true);

        msgListenerClass = PropertyHelper.readPropsValue("JMS_" + name + "_MSGLISTENER", props, true);
        // Only the listener class is trimmed; username, password and selector are kept as read.
        if (msgListenerClass != null) {
            msgListenerClass = msgListenerClass.trim();
        }
    }

    /**
     * <b>getInstance </b>
     * Retrieves the cached JMS connection attributes.
     *
     * @param jmsDefName jms definition key name
     * @return JmsDefinition The JmsDefinition attributes for mapped to the JMS
     *         definition key name
     */
    public static JmsDefinition getInstance(String jmsDefName) {
    	return getInstance(jmsDefName, false);
    }

    /**
     * Returns the same cached object for repeated calls with one name and flag; if construction
     * throws, the error is logged, nothing is cached and null is returned, so the next call tries
     * again.
     */
    public static JmsDefinition getInstance(String jmsDefName,
    		                                boolean replyToFlag) {
        String keyName = jmsDefName + KEY_SEPARATOR + String.valueOf(replyToFlag);

        // The class lock only guards creating the map; after that, lookups and builds hold the
        // map's lock, so builds of different definitions run one at a time.
        synchronized (JmsDefinition.class) {
            if (instances == null) {
                instances = new HashMap();
            }
        }

        JmsDefinition instance = null;
        synchronized (instances) {
            if (instances.containsKey(keyName)) {
                instance = (JmsDefinition) instances.get(keyName);
            }
            if (instance == null) {
                try {
                    Properties jmsProps = AbstractInitializer.getInitializer()
                            .getProps(JMS_PROPS_FILE_NAME);
                    instance = new JmsDefinition(jmsProps, jmsDefName, replyToFlag);
                    instances.put(keyName, instance);
                } catch (Exception e) {
                    SystemLogger.error("JmsDefinition::getInstance - unable to "
                        + "initialize Jms Definition for " + jmsDefName, e);
                }
            }
        }
        return instance;
    }

    /**
     * Null gives the default, and any parse failure is caught and also gives the default, e.g.
     * "abc" or " 7" return defaultVal while "7" returns 7.
     */
    private int parseInt(String s, int defaultVal) {
        int value = defaultVal;
        try{
            if(s != null){
                value = Integer.parseInt(s);
            }
        }catch(Throwable th){
            value = defaultVal;
        }
        return value;
    }

    /**
     * Same rules as parseInt for long values, e.g. "120000" gives 120000 and "2m" gives
     * defaultVal.
     */
    private long parseLong(String s, long defaultVal) {
        long value = defaultVal;
        try{
            if(s != null){
                value = Long.parseLong(s);
            }
        }catch(Throwable th){
            value = defaultVal;
        }
        return value;
    }

    /**
     * <b>getInitialContextFactoryName </b>
     *
     * @return Returns the initialContextFactoryName.
     */
    public String getInitialContextFactoryName() {
        return initialContextFactoryName;
    }

    /**
     * <b>init </b>
     */
    public void init() {
    }

    /**
     * <b>getJmsConnectionFactoryName </b>
     *
     * @return Returns the jmsConnectionFactoryName.
     */
    public String getJmsConnectionFactoryName() {
        return jmsConnectionFactoryName;
    }

    /**
     * <b>getJmsConnectionType </b>
     *
     * @return Returns the jmsConnectionType.
     */
    public String getJmsConnectionType() {
        return jmsConnectionType;
    }

    /**
     * <b>getJmsDestination </b>
     *
     * @return Returns the jmsDestination.
     */
    public String getJmsDestination() {
        return jmsDestination;
    }

    /**
     * <b>getMsgListenerClass </b>
     *
     * @return Returns the msgListenerClass.
     */
    public String getMsgListenerClass() {
        return msgListenerClass;
    }

    /**
     * <b>getJmsReplyTo </b>
     *
     * @return Returns the jmsReplyTo.
     */
    public String getJmsReplyTo() {
        return jmsReplyTo;
    }

    /**
     * <b>getMsgSelector </b>
     *
     * @return Returns the msgSelector.
     */
    public String getMsgSelector() {
        return msgSelector;
    }

    /**
     * <b>getPassword </b>
     *
     * @return Returns the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * <b>getProviderURL </b>
     *
     * @return Returns the providerURL.
     */
    public String getProviderURL() {
        return providerURL;
    }

    /**
     * @return Returns the allow-RQ-empty setting.
     */
    public boolean getRQEmpty() {
        return rqEmpty;
    }

    /**
     * @return Returns the allow-RS-empty setting.
     */
    public boolean getRSEmpty() {
        return rsEmpty;
    }

    /**
     * <b>getUsername </b>
     *
     * @return Returns the username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * <b>toString </b> Returns a String representation of the JMS definition.
     *
     * @return Returns the toString - JmsDefinition String
     */
    public String toString() {
        // The password is never written out; it shows only as "****" when set or null otherwise.
        StringBuffer jmsDef = new StringBuffer("{JmsDefinition[" + definitionName + ']');
        jmsDef.append("(initialContextFactoryName=" + initialContextFactoryName + ')');
        jmsDef.append("(jmsConnectionFactoryName=" + jmsConnectionFactoryName + ')');
        jmsDef.append("(jmsConnectionType=" + jmsConnectionType + ')');
        jmsDef.append("(jmsDestination=" + jmsDestination + ')');
        jmsDef.append("(jmsReplyTo=" + jmsReplyTo + ')');
        jmsDef.append("(msgListenerClass=" + msgListenerClass + ')');
        jmsDef.append("(numBeans=" + numBeans + ')');
        jmsDef.append("(msgSelector=" + msgSelector + ')');
        jmsDef.append("(expire=" + expire + ')');
        jmsDef.append("(delivMode=" + delivMode + ')');
        jmsDef.append("(password=" + (password == null ? null : "****") + ')');
        jmsDef.append("(username=" + username + ')');
        jmsDef.append("(providerURL=" + providerURL + ')');
        jmsDef.append("}");
        return jmsDef.toString();
    }

    /**
     * Omits numBeans, msgSelector, expire and delivMode, so definitions differing only in those
     * produce the same key. As in toString, the password shows only as set ("****") or null.
     */
    public String toKeyName() {
        // Like toString, it also leaves out transacted and both allow-empty flags.
        StringBuffer jmsDef = new StringBuffer("{JmsDefinition[" + definitionName + ']');
        jmsDef.append("(initialContextFactoryName=" + initialContextFactoryName + ')');
        jmsDef.append("(jmsConnectionFactoryName=" + jmsConnectionFactoryName + ')');
        jmsDef.append("(jmsConnectionType=" + jmsConnectionType + ')');
        jmsDef.append("(jmsDestination=" + jmsDestination + ')');
        jmsDef.append("(jmsReplyTo=" + jmsReplyTo + ')');
        jmsDef.append("(msgListenerClass=" + msgListenerClass + ')');
        jmsDef.append("(password=" + (password == null ? null : "****") + ')');
        jmsDef.append("(username=" + username + ')');
        jmsDef.append("(providerURL=" + providerURL + ')');
        jmsDef.append("}");
        return jmsDef.toString();
    }

    public String getDefinitionName() {
        return definitionName;
    }

    /**
     * getInstance hands out the cached object itself, so a change made here on that object is seen
     * by every caller holding the same key; clone gives a separate copy.
     */
    void setJmsDestination(String jmsDestinationIn) {
        jmsDestination = jmsDestinationIn;
    }

    void setReplyTo(String replyToDestination) {
        jmsReplyTo = replyToDestination;
    }

    void setRSEmpty(boolean rsEmptyIn) {
        rsEmpty = rsEmptyIn;
    }

    void setRQEmpty(boolean rqEmptyIn) {
        rqEmpty = rqEmptyIn;
    }

    void setMsgSelector(String msgSelectorIn) {
        msgSelector = msgSelectorIn;
    }

    /**
     * Shallow copy via Object.clone; the copy shares the same strings and dynamicDestination
     * reference, and since the class implements Cloneable the null branch is not reached.
     */
    public Object clone(){
        try{
            return super.clone();
        }catch (CloneNotSupportedException ignore){
            return null;
        }
    }

    /**
     * getExpire
     * @return long as the expiration interval.
     */
    public long getExpire() {
        return expire;
    }

    /**
     * getDelivMode
     * @return int as the delivery mode.
     */
    public int getDelivMode() {
        return delivMode;
    }

    /**
     * getNumBeans
     * @return int as the number of beans.
     */
    public int getNumBeans() {
        return numBeans;
    }

    /**
     * Null for every definition built from properties.
     */
    public Destination getDynamicDestination(){
        return dynamicDestination;
    }

    /**
     * The props argument is not read; clearing forces rebuilds on later getInstance calls, while
     * definitions already held by callers keep their old values.
     */
    public void onPropertiesUpdate(Properties props) {
        if (instances != null) {
            synchronized(instances) {
                instances.clear();
            }
        }
    }

    /**
     * isTransacted
     * @return boolean as whether this JMS definition is transacted.
     */
    public boolean isTransacted() {
        return transacted;
    }
}
