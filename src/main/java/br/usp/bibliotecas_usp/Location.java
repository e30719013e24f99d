/*
 * Serializable holder for an item's location fields: bar code, call number, status text and
 * numeric status code, library and campus details, quantity, sysno and base. toString and
 * showFromList build labelled multi-line text for display, and isAvaliable derives availability
 * from the numeric status code alone. Apart from those three methods, the class only stores values
 * through its constructor and setters.
 */
package br.usp.bibliotecas_usp;

import java.io.Serializable;

public class Location implements Serializable {
	/**
	 * Fixed serialization version; changing it makes previously serialized Location objects fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String barCode;
    private String calling;
    private String itemStatus;
    private String libraryName;
    private String libraryCode;
    private String status;
    /**
     * Not set by the constructor; it stays 0 until setStatusCode is called, and isAvaliable treats
     * 0 as available.
     */
    private int StatusCode;
    private String itemType;
    private String libraryCampus;
    private String libraryCampusCode;
	private int quantity;
    private String sysno;
    private String base;
    
    
    /**
     * The final argument stts is stored as status; the numeric status code is not among the
     * arguments.
     */
    public Location(String barCode,String calling,String itemStatus,
    		String itemType,String libraryCampus,String libraryCampusCode,String libraryCode
    		,String libraryName,int quantity,String stts){
    	this.barCode = barCode;
    	this.calling = calling;
    	this.itemStatus = itemStatus;
    	this.itemType = itemType;
    	this.libraryCampus = libraryCampus;
    	this.libraryCampusCode = libraryCampusCode;
    	this.libraryCode = libraryCode;
    	this.libraryName = libraryName;
    	this.quantity = quantity;
    	this.status = stts;
        this.sysno = sysno;
        this.base = base;
    }
    
    /**
     * @return the barCode
     */
    public String getBarCode() {
        return barCode;
    }
    /**
     * @param barCode the barCode to set
     */
    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }
    /**
     * @return the calling
     */
    public String getCalling() {
        return calling;
    }
    /**
     * @param calling the calling to set
     */
    public void setCalling(String calling) {
        this.calling = calling;
    }
    /**
     * @return the itemStatus
     */
    public String getItemStatus() {
        return itemStatus;
    }
    /**
     * @param itemStatus the itemStatus to set
     */
    public void setItemStatus(String itemStatus) {
        this.itemStatus = itemStatus;
    }
    /**
     * @return the libraryName
     */
    public String getLibraryName() {
        return libraryName;
    }
    /**
     * @param libraryName the libraryName to set
     */
    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }
    /**
     * @return the libraryCode
     */
    public String getLibraryCode() {
        return libraryCode;
    }
    /**
     * @param libraryCode the libraryCode to set
     */
    public void setLibraryCode(String libraryCode) {
        this.libraryCode = libraryCode;
    }
    
    
    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }
    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }
    @Override
    public String toString() {
        // Three labelled lines for bar code, call number and status, for example "ISBN/ISSN:
        // X\nchamada: Y\nstatus: Z".
        return String.format("%s%s\n%s%s\n%s%s","ISBN/ISSN: ",barCode,"chamada: ",
        		calling,"status: ",status);
    }
    
    /**
     * Like toString but without the status line; the result ends with a newline followed by a
     * space.
     */
    public String showFromList() {
        return String.format("%s%s\n%s%s\n "
        ,"ISBN/ISSN: ",barCode,"chamada: ",
        		calling);
    }

    /**
     * Only status code 1 means unavailable; any other value, including the default 0, returns
     * true.
     */
    public boolean isAvaliable() {
        boolean isA = true;
        MyLog.i("Location ", "value " + StatusCode);
        if(StatusCode == 1) {
            isA = false;
        }
        return isA;
    }

	public int getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(int statusCode) {
		this.StatusCode = statusCode;
	}

    public String getSysno() {
        return sysno;
    }

    public void setSysno(String sysno) {
        this.sysno = sysno;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
