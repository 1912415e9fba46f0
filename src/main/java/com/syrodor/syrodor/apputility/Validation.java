package com.syrodor.syrodor.apputility;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Each check sets an error on the EditText when it fails and returns whether the input passed.
 */
public class Validation {
	/**
	 * This method is use for validate any Name type Field.
	 * @param editBox
	 * @param msg - Message which will be displayed when input is not correct.
	 * @param required
	 * @param requiredMsg - Message which will be displayed when input is empty.
	 */
	public static boolean validateName(EditText editBox,String msg,boolean required,String requiredMsg)
	{
		boolean valid=false;
		if(required)
		{
			// Blank means empty after trimming, but the pattern below sees the untrimmed text.
			if(editBox.getText().toString().trim().length()==0)
			{
				editBox.setError(requiredMsg);
				return valid;
			}
		}
		else
		{
			if(editBox.getText().toString().trim().length()==0)
			{
				return true;
			}
		}
 
		String str=editBox.getText().toString();
		// Only ASCII letters and spaces pass, so "Anne-Marie" or "José" fail.
		if (!str.matches("[a-zA-Z ]+"))
		{
			editBox.setError(msg);
		}
		else
		{
			valid=true;
		}
	
		return valid;
	}
	
	/**
	 * This method is use for validate a Email Field.
	 * @param editBox
	 * @param msg - Message which will be displayed when input is not correct.
	 * @param required
	 * @param requiredMsg - Message which will be displayed when input is empty.
	 */
	public static boolean validateEmail(EditText editBox,String msg,boolean required,String requiredMsg){
		
		boolean valid=false;
		if(required)
		{
			if(editBox.getText().toString().trim().length()==0)
			{
				editBox.setError(requiredMsg);
				return valid;
			}
		}
		else
		{
			if(editBox.getText().toString().trim().length()==0)
			{
				return true;
			}
		}
	
		String str=editBox.getText().toString();
		// The text is not trimmed, so a trailing space makes an otherwise valid address fail.
		if (!Patterns.EMAIL_ADDRESS.matcher(str).matches())
		{
			editBox.setError(msg);
		}
		else
		{
			valid=true;
		}
		
		return valid;
	}
	
	/**
	 * This method is use for validate a contact number field of 10 digits.
	 * @param editBox
	 * @param msg - Message which will be displayed when input is empty or not correct.
	 * @param required
	 */
	public static boolean validateContactNo(EditText editBox,String msg,boolean required)
	{
		boolean valid=false;
		// When not required, an empty field passes. Length is counted without trimming.
		if(required && editBox.getText().toString().length()<= 0)
		{
			editBox.setError(msg);
		}
		else if(editBox.getText().toString().length()== 0)
		{
			valid = true;
		}
		else if(editBox.getText().toString().length()!= 10)
		{
			// Only the length is checked here; the digits next.
			editBox.setError("Length of Contact Number Should be 10 !!!");
		}
		else if(!editBox.getText().toString().matches("[0-9]+"))
		{
			editBox.setError(msg);
		}
		else if((editBox.getText().charAt(0)=='0')&&(editBox.getText().charAt(1)=='0'))
		{
			editBox.setError(msg);
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * This method is use for validate any field which is mandatory.
	 * @param editBox
	 * @param minMessage - Message which will be displayed when input is shorter than minLegth.
	 * @param minLegth
	 * @param requiredMsg - Message which will be displayed when input is empty.
	 * @param required
	 */
	public static boolean validateMandatoryField(EditText editBox, String minMessage, int minLegth, String requiredMsg,boolean required){
		boolean valid=false;
		// When not required, any input passes and minLegth is ignored. Length is measured after
		// trimming, so " ab " fails with minLegth 3.
		if(required){
			if(editBox.getText().toString().trim().length()==0)
			{
				editBox.setError(requiredMsg);
				return valid;
			}else if(editBox.getText().toString().trim().length()<minLegth)
			{
				editBox.setError(minMessage);
				return valid;
			}
		}

		valid = true;
	
		return valid;
	}
	
	/**
	 * This method is use for validate any field which is mandatory.
	 * It will display simple required message if input is empty.
	 * @param editMsg
	 * @param displayString - String which will be displayed when input is empty.
	 * @param required
	 */
	public static boolean validateMandatoryField(EditText editMsg, String displayString,boolean required){
		boolean valid=false;
		if ((required)) {
			if (editMsg.getText().toString().trim().length() == 0) {
				editMsg.setError(displayString);
				valid=false;
			}
			else
			{
				valid=true;
			}
		}
		else
		{
			valid=true;
		}
	
		
		return valid;
	}
}
