/*
 * Creates Guid values from strings, either generated by a shared GuidFactory or supplied by the
 * caller. The factory class is named by the "bus.services.guid.GuidFactory" property and defaults
 * to BetterGuidFactory. Each Guid keeps its string and that string's hash, so equality and hashing
 * depend only on the text.
 */
package com.valmeren.util.guid;

import com.valmeren.util.guid.standard.NearEnoughGuidFactory;
import com.valmeren.util.system.EIBProperties;

/**
 * Instances of the Guid class represent a SOAP GUID.  Guid-s can be
 * created and safely cached at their creation time.
 */
public class Guid {
    
    ////////////
    // STATIC //
    ////////////
    
    private static GuidFactory factory;
	
	static {
		// Any Throwable while reading the property, loading the class, instantiating it or casting
		// it to GuidFactory falls back to NearEnoughGuidFactory, so factory is never left null.
		try {
			String factoryName = EIBProperties.getProperty("bus.services.guid.GuidFactory", "com.valmeren.util.guid.standard.BetterGuidFactory");
		    factory = (GuidFactory)Class.forName(factoryName).newInstance();
		} catch (Throwable t) {
			factory = new NearEnoughGuidFactory();
		}
	}
	
    public static Guid createGuid(){
		Guid newGuid = new Guid(factory.createGuidString());
        return newGuid;
    }
	
	
    /**
     * The string is wrapped as given, with no format check.
     */
    public static Guid createGuid(String guid){
		Guid newGuid = new Guid(guid);
        return newGuid;
    }
    
    //////////////
    // INSTANCE //
    //////////////

    private String guid;
    private int hash;

    private Guid(String guid) {
		this.guid = guid;
		// The hash is computed once here, and a null string throws NullPointerException at this
		// point.
		this.hash = guid.hashCode();
    }
    
    public String toString() {
        return this.guid;
    }
    
    public int hashCode() {
        return this.hash;
    }
    
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(obj instanceof Guid == false) {
            return false;
        }
        Guid that = (Guid)obj;
        return this.guid.equals(that.guid);
    }
}
