package com.zensavik.dataserver.jmsxla;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import oracle.i18n.util.GDKOracleMetaData;

/**
    Implementation of the JNDI InitialContextFactory interface.
    Retrieves a JMS administered objects (topics) from a JMS/XLA
    configuration file and installs them within a JNDI lookup table
    for retrieval by the client.
 */
public class SimpleInitialContextFactory 
    implements InitialContextFactory {

    /**
     * Maps a topic name to Properties holding that topic element's XML attributes. Rebuilt on
     * every getInitialContext.
     */
    Map administeredTopics = null;
    String configFileName = "jmsxla.xml";
    final static String JMSConfigSubject = "jms";

    /**
     * Defaults to SEVERE only when no level is configured, so an explicit logging configuration
     * wins. The logger is shared by the whole package.
     */
    static Logger log = 
	Logger.getLogger("com.zensavik.dataserver.jmsxla");
    static {
	if (log.getLevel() == null) {
	    log.setLevel(Level.SEVERE);
	}
    }

    /**
     * The GDK check runs first. A missing gdkversion.properties or any error aborts with
     * NamingException, while a version mismatch is only logged.
     */
    public synchronized Context getInitialContext(Hashtable env)
	throws javax.naming.NamingException {

	log.finer("getInitialContext");

	// Ensure the loaded GDK version is the expected one
	checkGDKversion();
	// the JDK may hand this same factory to every InitialContext:
	// read the configuration of each environment anew
	administeredTopics = null;
	configFileName = "jmsxla.xml";
	// lazily initialize the administered topics
	if (administeredTopics == null) {
	    try {
		// A null env throws here and is reported as NamingException.
		String fn = (String) env.get("com.zensavik.dataserver.jmsxla.configFileName");
		if (fn != null) {
		    configFileName = fn;
		}
		log.info("Using JMS/XLA configuration file: " + configFileName);
		administeredTopics = new HashMap();

		// look for administered objects in configuration file
		boolean useConfig = true;
		// Any value other than "true", ignoring case, skips the file and yields an empty topic
		// map.
		String useConfigStr = 
		  System.getProperty("zensavik.jmsxla.UseConfigFile");
		if (useConfigStr != null) {
		  useConfig = new Boolean(useConfigStr).booleanValue(); 
		}
		if (useConfig) {
		  // Use config file - search for JMS objects etc.
		  log.info("Using configuration file " + configFileName);
		  initializeAdministeredObjects();
		} else {
		  log.info("Not using configuration file");
		}
	    } catch (Exception ex) {
		if (log.isLoggable(Level.SEVERE))
		    log.severe("Error getting initial context: " + ex);
		// Every failure becomes a NamingException with the original exception as root cause.
		NamingException namingException = new NamingException(ex.getMessage());
		namingException.setRootCause(ex);
		throw(namingException);
	    }
	}

	// Each call assigns a new map, so earlier contexts keep the topics they were built with.
	return(new SimpleContext(administeredTopics));
    }

    /**
     * Line breaks are dropped, so text split across lines is joined with no separator.
     */
    void initializeAdministeredObjects() throws Exception {
      StringBuffer contents = new StringBuffer();
      BufferedReader buf = getConfigFileReader();
      String iLine;
      while ((iLine = buf.readLine()) != null) {
	contents.append(iLine);
      }
      buf.close();

      XMLConfig config = 
	new XMLConfig(contents.toString());
      
      List topicNames = 
	config.getListValue("//xlaconfig/topics/topic/@name");
      Iterator it = topicNames.iterator();
      while (it.hasNext()) {
	String topicName = (String) it.next();
	// get properties for topic
	Properties props = new Properties();
	// Selects every attribute of the matching topic element, including name itself. A topic name
	// listed twice gives one map entry built from the attributes of all elements with that name.
	String xpath = "//xlaconfig/topics/" +
	  "topic[@name='" + topicName + "']/@*";
	List namesAndValues = config.getNamesAndValues(xpath);
	Iterator it2 = namesAndValues.iterator();
	while (it2.hasNext()) {
	  NameValuePair	nv = (NameValuePair) it2.next();
	  props.put(nv.getName(), nv.getValue());
	}
	administeredTopics.put(topicName, props);
	log.finer("Got administered topics entry: topic=" + topicName 
		  + ", properties=" + props);
      }
    }

    /**
     * Returns a reader for the config file if the filename specified
     * is found locally or if it is found in the classpath.
     * Otherwise, it will throw an exception
     */
    private BufferedReader getConfigFileReader() 
      throws Exception {
      // find local configuration file
      File configFile = 
	new File(configFileName);
      // A path relative to the working directory is tried before the classpath.
      if (configFile.exists()) {
	FileReader reader = 
	  new FileReader(configFileName);
	return(new BufferedReader(reader));
      }
      // look for local file in classpath
      log.info("Searching for JMS/XLA configuration file "
	       + configFileName + " in CLASSPATH: ");
      // Class.getResourceAsStream resolves a name without a leading slash relative to this class's
      // package. The slash makes it absolute. This rewrites the field, which getInitialContext
      // resets on each call. An empty file name throws here.
      if (configFileName.charAt(0) != '/') {
	configFileName = "/" + configFileName;
      }
      InputStream is = getClass().getResourceAsStream(configFileName);
      if (is == null) {
	// fall back to the system class loader
	log.info("Cannot load with ContextFactory class loader");
	is = ClassLoader.getSystemClassLoader().getResourceAsStream(configFileName);
	if (is == null)	{
	  throw(new Exception("Cannot find JMS/XLA configuration file " 
			      + configFileName + " in CLASSPATH"));
	}
      } 
      BufferedInputStream bis = new BufferedInputStream(is);
      // Decoded with the platform default charset.
      InputStreamReader isr = new InputStreamReader(bis);
      return(new BufferedReader(isr));
    }

    /**
     * Compares the loaded GDK name-version with com.zensavik.dataserver.jmsxla.gdkversion in
     * /gdkversion.properties. A mismatch or a missing key is only logged at SEVERE. Any exception,
     * including the missing-file one thrown here, is rewrapped as NamingException keeping the
     * original stack trace.
     */
    private void checkGDKversion() throws javax.naming.NamingException {
      InputStream  is = null;

      try {
    	String  ttversion = GDKOracleMetaData.getNameVersion();
        is = getClass().getResourceAsStream("/gdkversion.properties");
        if (is == null) {
  	  throw new 
	    javax.naming.NamingException("Cannot load gdkversion.properties file.");
        }
	Properties props =  new Properties();
        props.load(is);

        String  appversion = props.getProperty("com.zensavik.dataserver.jmsxla.gdkversion");

        log.info("Expected version=<"+ appversion +">;" +
	   "loaded version=<" + ttversion + ">");

        if(ttversion.equals(appversion))
          log.info("Loaded appropriate GDK version.");
        else {
          log.severe("Expected version=<" + appversion + ">;" +
	  	"loaded version=<" + ttversion + ">");
          }
      } catch (Exception ex) {
	  javax.naming.NamingException ne =
	    new javax.naming.NamingException(ex.toString());
	  ne.setStackTrace(ex.getStackTrace());
	  throw(ne);
      } finally  {
        try { 
          if(is != null)  is.close();
        } catch(Exception e) {
        }
      }
 
    }
}
