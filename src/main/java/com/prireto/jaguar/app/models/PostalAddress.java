/*
 * Plain mutable holder of postal address parts as strings, with no validation or formatting logic.
 */
package com.prireto.jaguar.app.models;

public class PostalAddress {
	public String addressLine1;
	public String addressLine2;
	public String city;		
	public String country;				
	public String stateProvince;	
	public String street;			
	public String zipCode;			
}
