/*
 * Wraps an Integer-keyed HashMap with typed getters. Each getter first requires the key to exist
 * and then converts or casts its value, reporting any failure as a checked Exception with a
 * message. main only fills one sample entry of each type.
 */
package com.renlavex.fm.media.util;

import java.util.Date;
import java.util.HashMap;

public class MapEntity  extends HashMap<Integer,Object>{

	private static final long serialVersionUID = 1L;

	public void setValue(Integer key , Object value){
		this.put(key, value);
	}
	
	/**
	 * A key that is present but mapped to null returns null, because casting null succeeds.
	 */
	public MapEntity getMapEntity(Integer key)throws Exception{

		if(!this.containsKey(key))
			throw new Exception("MapEntity: No such key.");

		try {
			return (MapEntity)this.get(key);
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
		

	}
	
	public String getString(Integer key)throws Exception{

		if(!this.containsKey(key))
			throw new Exception("MapEntity: No such key.");


		// Stays "" when the stored value is null, because the NullPointerException from toString
		// is swallowed; key 7 in main gives "".
		String str = "";
		try {
			str = this.get(key).toString();
		} catch (NullPointerException e) {
			
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
		
		
		return str;
		

	}
	public int getInt(Integer key)throws Exception{

		if(!this.containsKey(key))
			throw new Exception("MapEntity: No such key.");


		
		try {
			// Parses the value's toString, so both 12 and "12" give 12. A stored 130.5F gives
			// "130.5", which makes Integer.valueOf throw a NumberFormatException that is not
			// caught here.
			return Integer.valueOf(this.get(key).toString());
		
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
				

	}
	
	public double getDouble(Integer key)throws Exception{

		if(!this.containsKey(key))
			throw new Exception("MapEntity: No such key.");

		
		try {
			// Parses the value's text, so an Integer 12 gives 12.0.
			return Double.valueOf(this.get(key).toString());
	
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
		

	}
	
	public float getFloat(Integer key)throws Exception{

		if(!this.containsKey(key))
			throw new Exception("MapEntity: No such key.");

			
		try {
			return Float.valueOf(this.get(key).toString());
		
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
			

	}

	public Date getDate(Integer key)throws Exception{
		if(!this.containsKey(key))
			throw new Exception("MapEntity: No such key.");

		try {
			// A null value returns null rather than throwing.
			return (Date)this.get(key);
			
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
			
	}
	public boolean getBool(Integer key) throws Exception{
		if(!this.containsKey(key))
			throw new Exception("MapEntity: No such key.");
		
		try {
			// Unboxing a null value throws NullPointerException, which is reported as "Value is
			// null"; a non-Boolean value fails the cast.
			return (Boolean)this.get(key);
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}

	public static void main(String[] args) {
		MapEntity mapEntity = new MapEntity();
		mapEntity.setValue(1, "Tom");
		mapEntity.setValue(2, 12);
		mapEntity.setValue(3, 130.5F);
		mapEntity.setValue(4, 230.5345);
		mapEntity.setValue(5, new Date());
		mapEntity.setValue(6, false);
		mapEntity.setValue(7, null);
		
	}

}
