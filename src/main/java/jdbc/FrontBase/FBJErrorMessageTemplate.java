/*
 * One error message template with its class and subclass codes, stored by FBJErrorMetaData at its
 * internal code.
 */
package jdbc.FrontBase;

class FBJErrorMessageTemplate{
	FBJErrorMessageTemplate(String classCode, String subclassCode, String message){
		this.classCode    = classCode;
		this.subclassCode = subclassCode;
		this.message      = message;
	}
	
	public String classCode;
	public String subclassCode;
	public String message;
}
