/*
 * Turns the loans reply body into Loan objects by reading the "loans" array and, for each element
 * in array order, its string fields and its "authors" array. Every field is required: a missing
 * key or a non-object element raises JSONException, which is rethrown as an unchecked
 * RuntimeException, so no partial list is ever returned.
 */
package br.usp.bibliotecas_usp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanPostConverter {

	/**
	  * 
	  * @param jsonString a JSON String. A jsonString variable should  not be empty or null
	  * @return a list of Posts
	  */
	  public List<Loan> toPosts(String jsonString) {
	    try {
	      JSONObject postsJSONObject = new JSONObject(jsonString);
	      JSONArray loansJSONArray = postsJSONObject.getJSONArray("loans");

	      	String sysNo,itemSeq,holdSeq,mediaType,title,libraryCode,callNo,
	      libraryName,dueDate,returnDate,noRenew;
	      	List<String> authors; 
	      List<Loan> list = new ArrayList<Loan>();

	      // An empty "loans" array yields an empty list, not an error.
	      for (int i = 0; i < loansJSONArray.length(); i++) {
	        JSONObject jsonObject = loansJSONArray.getJSONObject(i);
	        sysNo 		= jsonObject.getString("sysNo");
	        itemSeq 	= jsonObject.getString("itemSeq");
	        holdSeq		= jsonObject.getString("holdSeq");
	        mediaType	= jsonObject.getString("mediaType");
	        title 		= jsonObject.getString("title");
	        // A new list is built for each loan, so no two Loans are given the same list instance.
	        authors 	= new ArrayList<String>();  
	        	JSONArray auJsonArray = loansJSONArray.getJSONObject(i).getJSONArray("authors");   
	        	for(int j=0; j<auJsonArray.length(); j++){
	        		authors.add(auJsonArray.getString(j));
	        	}
	        libraryCode = jsonObject.getString("libraryCode");
	        callNo 		= jsonObject.getString("callNo");
	        libraryName = jsonObject.getString("libraryName");
	        dueDate 	= jsonObject.getString("dueDate");
	        returnDate	= jsonObject.getString("returnDate");
	        noRenew     = jsonObject.getString("noRenew");
	        
	        // libraryName is passed before callNo, the reverse of the order they were read in.
	        Loan post = new Loan(sysNo,itemSeq,holdSeq,mediaType,title,authors,libraryCode,
	        		libraryName,callNo,dueDate,returnDate, noRenew);
	        
	        list.add(post);
	      }
	      return list;
	    } catch (JSONException e) {
	      throw new RuntimeException(e);
	    }
	  }
}
