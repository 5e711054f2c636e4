package com.evmenex.droidsender.delegate;

/**
 * owner is fixed at construction; name, size and path stay mutable.
 */
final public class NamedEntry {
	public String name;
	public long size;
	public String path;
	final Global owner;
	public NamedEntry(Global owner,String name,long size,String path){ 
		this.owner=owner;
		this.name=name; 
		this.size=size; 
		this.path=path; 
	}
}
