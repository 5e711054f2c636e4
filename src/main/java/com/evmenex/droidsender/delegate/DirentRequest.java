package com.evmenex.droidsender.delegate;

import com.evmenex.droidsender.delegate.Global.DirentObj;

import java.util.List;

/**
 * There are two shapes: a path/tag request, which leaves offset, limit and total at 0, and a paged
 * request, which leaves path and tag null.
 */
public final class DirentRequest {
	public int offset;
	public int limit;
	public int total;
	public Integer count;
	public List<DirentObj> items;
	public String path;
	public Object tag;
	final Global owner;
	public DirentRequest(Global owner,List items,Integer count,String path,Object tag){
		this.owner=owner;
	    this.items=items;
		this.count=count;
		this.path=path;
		this.tag=tag;
	}
	public DirentRequest(Global owner,int offset,int limit,int total,Integer count,List items){
		this.owner=owner;
		this.offset=offset;
		this.limit=limit;
	    this.total=total;
		this.count=count;
		this.items=items;
		this.path=null;
		this.tag=null;
	}
}
