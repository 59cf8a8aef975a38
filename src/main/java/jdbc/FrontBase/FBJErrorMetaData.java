/*
 * Turns a server error string into a list of code, kind and info entries, and formats them as
 * messages or SQL warnings. Message texts come from a template table that the first lookup loads
 * from the connection's error text. That table is shared through static fields among all
 * instances. Templates are indexed by internal code, and a "%@" in a template marks where an
 * entry's info goes.
 */
package jdbc.FrontBase;

import java.sql.SQLWarning;
import java.util.Vector;

class FBJErrorMetaData{
	/**
	 * "emsg=N" gives one connection error with code N and no info; other strings are parsed as a
	 * parenthesized list of entries.
	 */
	FBJErrorMetaData(FBJConnection fbjdc, String error){
		this.fbjdc = fbjdc;
		errorMessages = new Vector();
		if (!error.startsWith("emsg=")){
			// parse error message
			int p=1,q;
			do{
				// Trace for ((448, CO, "x")): the code runs from index 2 to the first comma and
				// the kind starts two past it. The info starts three past the kind's comma, just
				// after the opening quote, and ends at the first unescaped quote. Empty quotes
				// give null info, and the loop stops when the character after an entry's closing
				// parenthesis is also ')'.
				int code = Integer.parseInt(error.substring(p+1, q=error.indexOf(',',p+1)));
				String kind = error.substring(q+2, p=error.indexOf(',',q+2));
				int k = error.indexOf('"', p+3);
				while (error.charAt(k-1) == '\\') k = error.indexOf('"', k+1);
				String info;
				if (k==p+3)
					info = null;
				else
					info = error.substring(p+3, k);
				p=k+2;
				errorMessages.addElement(new FBJErrorMessage(code, kind, info));			
			}while(error.charAt(p++) != ')');
		}
		else
			errorMessages.addElement(new FBJErrorMessage(Integer.parseInt(error.substring(5)), "CO", null));
	}
	
	public int errorCount(){
		return errorMessages.size();
	}
	
	public int errorCodeAtIndex(int i){
		FBJErrorMessage m = (FBJErrorMessage)errorMessages.elementAt(i);
		return (m.code);
	}
	
	public String errorKindAtIndex(int i){
		FBJErrorMessage m = (FBJErrorMessage)errorMessages.elementAt(i);
		if (m.kind.equals("SY"))
			return "Syntax error";
		else if (m.kind.equals("SE"))
			return "Semantic error";
		else if (m.kind.equals("CC"))
			return "Completion condition";
		else if (m.kind.equals("EC"))
			return "Exception condition";
		else if (m.kind.equals("CO"))
			return "Connection error";
		else if (m.kind.equals("LE"))
			return "License error";
		return "Huh?";
	}
	
	private void loadErrorMessageText(){
		if (errorsLoaded)return;
		
		String errorsText;
		// A failed fetch of the error text returns with templates still null, so the next lookup
		// tries again.
		try{
			errorsText = new String(fbjdc.execHdlr.sqlErrorsText());
		}catch(Exception e){return;}

		// Built apart and published whole below, so that another thread never sees it half filled.
		Vector templates = new Vector(500,10);
		// Starts with 450 empty slots and grows when an entry's internal code is past the end.
		templates.setSize(450);
		
		int k, goOn;
		k = 0;
		goOn = 0;
		
		while (goOn >= 0){
			// each field of an entry is searched from the start of that entry
			int start = goOn;
			String message = null;
			String classCode = null, subclassCode = null;
			int internalCode = -1;
			if ((k=errorsText.indexOf("class = ", start)) != -1){
				goOn = errorsText.indexOf(';', k+=8);
				classCode = errorsText.substring(k,goOn);
				if (classCode.equals("\"\"")) classCode = null;
				goOn += 1;
				k = errorsText.indexOf("internalCode = ", start);
				goOn = errorsText.indexOf(';', k+=15);
				internalCode = Integer.parseInt(errorsText.substring(k,goOn));
				goOn += 1;
				k = errorsText.indexOf("message = ", start);
				goOn = errorsText.indexOf(';', k+=10);
				message = errorsText.substring(k,goOn);
				if (message.charAt(0) == '"') message = message.substring(1,message.length()-1);
				goOn += 1;
				k = errorsText.indexOf("subclass = ", start);
				goOn = errorsText.indexOf(';', k+=11);
				subclassCode = errorsText.substring(k, goOn-1);
				if (subclassCode.equals("\"\"")) subclassCode = null;
				goOn += 1;
			}
			else {
				// With no further "class = " the table is complete; templates is published before
				// the flag is set.
				FBJErrorMetaData.templates = templates;
				errorsLoaded = true;
				return;
			}

			if (internalCode >= templates.size()) templates.setSize(internalCode + 1);
			templates.setElementAt(new FBJErrorMessageTemplate(classCode, subclassCode, message), internalCode);
		}
	}

	public String errorMessageAtIndex(int i){
		FBJErrorMessage m = (FBJErrorMessage)errorMessages.elementAt(i);
		if (templates == null) loadErrorMessageText();
		if (templates != null){
			// Codes with no template, or any code when loading failed, fall through to the bare
			// "Error code N." line.
			if (m.code < templates.size() && templates.elementAt(m.code) != null){
				FBJErrorMessageTemplate t = (FBJErrorMessageTemplate)templates.elementAt(m.code);
				int k = t.message.indexOf("%@");
				if (m.info != null && k != -1)
					return new StringBuffer().append(errorKindAtIndex(i)).append(" ").append(m.code).append(". ").
						append(t.message.substring(0,k)).append(m.info).
							append(t.message.substring(k+2)).append(".\n").toString();
				// Without info, the place holder goes with the separator in front of it.
				return new StringBuffer().append(errorKindAtIndex(i)).append(" ").append(m.code).append(". ").
					append(t.message.replaceFirst("[:;]?\\s*%@", "")).append(".\n").toString();			
			}
		}
		return new StringBuffer().append("Error code ").append(m.code).append(".\n").toString();
	}
	
	public SQLWarning formatWarnings(SQLWarning warnings){
		// Walks backwards so removing a completion condition does not shift entries still to be
		// visited. setNextWarning appends each new warning to the chain's end, so the warnings end
		// up in reverse order of the entries.
		for (int i=errorMessages.size()-1; i>=0; i--){
			if (((FBJErrorMessage)errorMessages.elementAt(i)).kind.equals("CC")){
				SQLWarning warn = new SQLWarning(errorMessageAtIndex(i));
				if (warnings == null)
					warnings = warn;
				else
					warnings.setNextWarning(warn);
				errorMessages.removeElementAt(i);
			}
		}
		return warnings;
	}
	
	public String allErrorMessages(){
		String result = "";
		for (int i=0; i<errorMessages.size(); i++)
			result = result.concat(errorMessageAtIndex(i));
		return result;
	}

	FBJConnection fbjdc;
	public Vector errorMessages;
	static volatile boolean errorsLoaded = false;
	static volatile Vector templates = null;
}
