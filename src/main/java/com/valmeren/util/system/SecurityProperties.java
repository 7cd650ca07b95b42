package com.valmeren.util.system;

import com.melvirel.basicutil.util.CommonObjects;
import com.valmeren.xml.nom.Document;
import com.valmeren.xml.nom.Find;
import com.valmeren.xml.nom.Node;
import com.valmeren.xml.nom.XMLException;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Holds the security properties file as one shared document root, loaded lazily on first access.
 * Reads use the loaded tree, while every update reloads the file first.
 */
public class SecurityProperties{

    private static String          loadedPropertiesFileName = null;

    private static Document        document                 = CommonObjects._getNOMDocument();

    static int                     root;

    static UpdateProperties        update                   = new UpdateProperties();

    private static boolean         isInitialized            = false;

    public static void setDocument(Document xmlDoc){
        if (xmlDoc != null) {
            document = xmlDoc;
        }
    }

    /**
     * Synchronized so only one caller loads the file, even when it is reached from the
     * unsynchronized setProperty and getPropertiesNames.
     */
    private static synchronized void initialize(){

        if (isInitialized == false) {

            loadSecurityPropertiesFromFile();
            isInitialized = true;
        }

    }

    private static void loadSecurityPropertiesFromFile(){
        try {

            loadedPropertiesFileName = 
            EIBProperties.getInstallDir()+ File.separator + "config" + File.separator +
            "SecurityProperties.xml";


            // When loading fails, root keeps its default of 0 and the lookups that follow find
            // nothing.
            root = document.load(loadedPropertiesFileName);   
        }

        catch (XMLException xmle) {

        }

    }

    /**
     * @param category
     *      Name of property category.
     * @param property
     *      Name of property.
     * @return
     *   value of given property or null if no property with given name is found.
     */
    public static synchronized String getProperty(String category, String property){

        if (isInitialized == false) {
            initialize();
        }

        return getSecurityPropertyFromRootNode(category, property);

    }

    private static synchronized String getTagFromProperty(String property){
        // Turns a dotted name into a nested tag path; "a.b" becomes "<a><b>".
        StringTokenizer tokenizer = new StringTokenizer(property, ".");
        property = "";
        while (tokenizer.hasMoreElements()) {
            property += "<";
            property += tokenizer.nextToken() + ">";
        }
        return property;
    }

    /**
     * Sets the value of the given property.
     * 
     * @param category
     *      Name of property category.
     * @param property
     *      Name of property.
     * @param value
     *      Value of property.
     * @return
     *	  True if the property value is set and saved. 
     */
    public static boolean setProperty(
                                      String category,
                                      String property,
                                      String value){
        if (isInitialized == false){
            initialize();
        }
        
        return update.setProperty(category, property, value);
    }

    /**
     * Get the string values of the given property.
     * 
     * @param category
     *      Name of property category.
     * @param property
     *      Name of property.
     * @return
     *	    the values of the property, or an empty array if the property is not found 
     */
    public static synchronized String[] getPropertyValues(String category, String property){

        if (isInitialized == false) {
            initialize();
        }
        int categoryNode = Find.firstMatch(root, "?<security><" + category + ">");

        if (categoryNode > 0) {
            int propertyNode = Find.firstMatch(categoryNode, "?" + getTagFromProperty(property) + "<string>");
            if (propertyNode > 0) {
                // The first string element plus all siblings that follow it, so three string
                // values give an array of three.
                String[] values = new String[Node.getNumSiblings(propertyNode) + 1];
                values[0] = Node.getData(Node.getFirstChild(propertyNode));

                for (int i = 0; i < Node.getNumSiblings(propertyNode); i++) {

                    propertyNode = Node.getNextSibling(propertyNode);
                    values[i + 1] = Node.getData(propertyNode);
                }

                return values;
            }
        }
        // Also returned when the category is missing.
        return new String[0];
    }

    /**
     * @param category
     *         Name of category of which property to be set.
     * @param property
     *      Name of property
     * @param values
     *      Values of property. Null and empty values are skipped.
     * @return
     *      true if the property values are set and saved        
     */    
    public static boolean setProperty(
                                      String category,
                                      String property,
                                      String[] values){

        if (isInitialized == false) {
            initialize();
        }
        return update.setProperty(category, property, values);
    }


    /**
     * Add given property.
     * 
     * @param category
     *      Name of property category.
     * @param property
     *      Name of property.
     * @param value
     *      Value of property.
     * @return 
     *      True if addition of property values is successful
     */
    public static synchronized boolean addProperty(
                                                    String category,
                                                    String property,
                                                    String value){

        if (isInitialized == false) {
            initialize();
        }

        return update.addProperty(category, property, value);
    }
    /**
     * Delete the given property.
     * 
     * @param category
     *          name of category
     * @param property
     *          name of property to be deleted
     * @return
     *         true if property is successfully deleted else false 
     */
    public static synchronized boolean deleteProperty(
                                                       String category,
                                                       String property){
        if (isInitialized == false){
            initialize();
        }

        return update.deleteProperty(category, property);
    }

    /**
     * Get property names for the given category.
     * 
     * @param category
     *          name of category
     * @return 
     *          array of property names
     */
    public static String[] getPropertiesNames(String category){
        if (isInitialized == false){
            initialize();
        }
        int categoryRoot = Find.firstMatch(root, "<security><" + category + ">");      
        // Assumes the category exists and has at least one child; an empty category gives a
        // zero-length array, and the write to index 0 then throws.
        String propertyNames[] = new String[Node.getNumChildren(categoryRoot)];

        int property = Node.getFirstChild(categoryRoot);        

        propertyNames[0] = getPropertyName(property);

        for (int i = 0; i < Node.getNumSiblings(property); i++) {

            property = Node.getNextSibling(property);           
            propertyNames[i + 1] = getPropertyName(property);
        }

        return propertyNames;

    }

    private static String getPropertyName(int propertyNode){
        String name = Node.getName(propertyNode);

        int propertyNodeCounter = Node.getFirstChild(propertyNode);

        // Descends while the child is not a text node, which builds a dotted name from the nesting
        // down to the element that holds the value.
        while (propertyNodeCounter > 0 && Node.getType(Node.getFirstChild(propertyNodeCounter)) != Node.TEXT) {
            name += "." + Node.getName(propertyNodeCounter);
                propertyNodeCounter = Node.getFirstChild(propertyNodeCounter);
        }
        return name;

    }

    private synchronized static void saveToFile()
                                            throws XMLException{
        Node.writeToFile(root, root, loadedPropertiesFileName, 1);
    }

    /**
     * @param category
     *      Name of property category.
     * @param property
     *      Name of property.
     * @param value
     *      Default value of property.
     * @return  
     *  value of given property else default value if no property with given name is found.
     */
    public static String getProperty(
                                     String category,
                                     String property,
                                     String value){
        if (isInitialized == false) {
            initialize();
        }
        String propertyValue = getProperty(category, property);
        return (propertyValue == null) ? value : propertyValue;

    }

    /**
     * Helper class to update the security properties and save them to the file.
     */
    static class UpdateProperties{

        /**
         * Sets the value of the given property.
         * 
         * @param category
         *         Name of property category.
         * @param property
         *      Name of property.
         * @param value
         *      Value of property.
         * @return 
         *             true if the property value is set and saved else false
         */    
        private boolean setProperty(
                                     String category,
                                     String property,
                                     String value){
            // This locks the helper instance, while the static getters lock the class, so readers
            // and writers are not mutually excluded.
            synchronized (this) {
                // The file is reloaded before each change, so edits made by other processes are
                // kept and unsaved in-memory changes are discarded.
                root = getXMLRoot();
                int categoryNode = Find.firstMatch(root, "?<security><" + category + ">");

                if (categoryNode > 0) {
                    int propertyNode = Find.firstMatch(categoryNode, "?" + getTagFromProperty(property) + "<string>");
                    if (propertyNode > 0) {
                        Node.setData(Node.getFirstChild(propertyNode), value);
                        try{
                            saveToFile();
                            return true;
                        }
                        catch (XMLException xmlException){
                            return false;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * @param category
         *         Name of category of which property to be set.
         * @param property
         *      Name of property
         * @param values
         *      Values of property.
         * @return
         *             true if the property values are set and saved
         */    
        private boolean setProperty(
                                     String category,
                                     String property,
                                     String[] values){
            synchronized (this) {
                root = getXMLRoot();
                int categoryNode = Find.firstMatch(root, "?<security><" + category + ">");

                if (categoryNode > 0) {
                    int propertyNode = Find.firstMatch(categoryNode, "?" + getTagFromProperty(property));
                    if (propertyNode > 0) {
                        // All existing children are removed before the non-empty values are
                        // written back, so an empty array clears the property.
                        Node.delete(Node.getFirstChild(propertyNode), Node.getLastChild(propertyNode));
                        for (int i = 0; i < values.length; i++) {
                            if (values[i] != null && !values[i].equals("")) {
                                document.createTextElement("string", values[i], propertyNode);
                            }
                        }                        
                        try{
                            saveToFile();
                            return true;
                        }
                        catch (XMLException xmlException){
                            return false;
                        } 
                    }
                }
            }
            return false;
        }

        /**
         * Add given property.
         * 
         * @param category
         *      Name of property category.
         * @param property
         *      Name of property.
         * @param value
         *      Value of property.
         * @return
         *   true if addition of property values is successful.
         */
        private boolean addProperty(
                                     String category,
                                     String property,
                                     String value){
            synchronized (this) {
                root = getXMLRoot();
                int categoryNode = Find.firstMatch(root, "?<security><" + category + ">");

                if (categoryNode > 0) {

                    int propertyNode = Find.firstMatch(categoryNode, "?" + getTagFromProperty(property));
                    
                    // Adding never overwrites; an existing property makes this return false.
                    if (propertyNode <= 0) {
                        StringTokenizer tokenizer = new StringTokenizer(property, ".");
                        int newNode = 0;
                        while (tokenizer.hasMoreElements()) {
                            String tag = tokenizer.nextToken();
                            if (newNode == 0) {
                                newNode = document.createElement(tag, categoryNode);
                            }
                            else {
                                newNode = document.createElement(tag, newNode);
                            }
                        }
                        document.createTextElement("string", value, newNode);
                        try{
                            saveToFile();
                            return true;
                        }
                        catch (XMLException xmlException){
                            return false;
                        }                       
                    }                
                }
            }            
            return false;
        }  
        
        /**
         * Delete the given property.
         * 
         * @param category
         *         Name of property category.
         * @param property
         *          Name of property.
         * @return 
         *         true if property is successfully deleted else false if delete operation resulted in exception
         */
        private synchronized boolean deleteProperty(
                                                     String category,
                                                     String property){
            synchronized (this) {
                root = getXMLRoot();

                int categoryRoot = Find.firstMatch(root, "<security><" + category + ">");

                if (categoryRoot > 0) {
                    StringTokenizer tokenizer = new StringTokenizer(property, ".");
                    int noOfOccurances = tokenizer.countTokens();
                    int node = Find.firstMatch(categoryRoot, "?" + getTagFromProperty(property));
                    if (node > 0) {
                        // Climbs back to the top-level tag of the dotted name, so "a.b" removes
                        // the whole a element.
                        for (int i = 0; i < noOfOccurances - 1; i++) {
                            node = Node.getParent(node);
                        }
                        Node.delete(node);
                    }
                    // The file is saved and true returned even when the property did not exist.
                    try{
                        saveToFile();
                        return true;
                    }
                    catch (XMLException xmlException){
                        return false;
                    }                                
                }    
            }
            return false;
        }
    
        /**
         * Saves the xml document contents into the file.
         * 
         * @throws XMLException 
         *         if update fails.
         */
        private void saveToFile() throws XMLException{
            Node.writeToFile(root, root, loadedPropertiesFileName, 1);
        }
        /**
         * 
         * @return  
         *          xml root node
         */
        private int getXMLRoot(){
            try{
                root = document.load(loadedPropertiesFileName);
                return root;
            }
            catch (XMLException xmlException){
                // When a reload fails, the previously loaded root is kept.
                return root;
            }            
        }        
    }    

    /**
     * This method is used to find out if user context feature is enabled or not.
     *
     * @return true if user context is enabled, false otherwise
     */
    public static synchronized boolean isUserContextEnabled() {
        if(isInitialized==false){
            initialize();
        }
        // Only the text "true", in any case, enables the feature; a missing property means
        // disabled.
        return Boolean.valueOf(getSecurityPropertyFromRootNode("guaranteedusercontext", "com.valmeren.security.usercontext")).booleanValue();
    }

    private static String getSecurityPropertyFromRootNode(String category, String property) {
        int categoryNode = Find.firstMatch(root, "?<security><"+category+">");
        if(categoryNode>0){
            int propertyNode = Find.firstMatch(categoryNode,"?"+getTagFromProperty(property)+"<string>");
            if(propertyNode>0){
                return(Node.getData(Node.getFirstChild(propertyNode)));
            }
        }
        return null;
    }
}
