/*
 * Makes an AutoCompleteTextView open its drop-down list on a click, after hiding the soft
 * keyboard, unless isShowing says the list is already open. showDropDown sets isShowing, and
 * dismissDropDown clears it. When the popup closes by any other route, a dismiss listener clears
 * it shortly afterwards; that listener is attached through the superclass's popup field, found by
 * reflection. Every constructor runs init, so the listener and the click handler are set once,
 * when the view is created.
 */
package com.zalrador.widget.spinner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import org.lorreno.utils.ImeUtil;

public class DropDownSpinner extends AutoCompleteTextView implements View.OnClickListener { 
	    private static final String POPUP_FIELD_NAME = "mPopup";  
	    Context mContext;
	    Activity mActivity;
	    private boolean isShowing = false;

	    public DropDownSpinner(Context context){
	    	super(context);
	    	mContext = context;
	        init();
	    }
	    
	    public DropDownSpinner(Context context, AttributeSet attrs)  {
	    	super(context, attrs);
	    	mContext = context;
	        init();
	    }
	    
	    public DropDownSpinner(Context context, AttributeSet attrs, int defStyle) {
	    	super(context, attrs, defStyle);
	    	mContext = context;
	        init();
	    }
	    
	    public void setActivity(Activity act){
	    	mActivity = act;
	    }
	    
	    @Override
	    public void dismissDropDown() {
	    	super.dismissDropDown();
	    	isShowing = false;
	    }
	    
	    @Override
	    public void showDropDown() {
	    	super.showDropDown();
	    	isShowing = true;
	    }
	    
	    @Override
	    public void onClick(View v){

	    	// The activity last passed to setActivity is handed to ImeUtil.hideIme before the list
	    	// opens.
	    	ImeUtil.hideIme(mActivity);
	   		if(!isShowing)
	   			showDropDown();
	    }
	    
	    private void init(){    
	        setPopupListenner();
	        setOnClickListener(this);
	    }
	    
	    private void setPopupListenner(){
	    	 try{
	             // The field is looked up on the superclass of the runtime class, so it is found
	             // only when this object is exactly a DropDownSpinner. For a subclass instance the
	             // lookup throws, the stack trace is printed and no dismiss listener is attached.
	             Field field = getClass().getSuperclass().getDeclaredField(POPUP_FIELD_NAME);    
	             if(field != null){
	            	 field.setAccessible(true);
	            	 Object popuplistener = field.get(DropDownSpinner.this);
		             // Below API level 11 the popup is expected to be a PopupWindow, and from 11
		             // on a ListPopupWindow. An object of any other type fails the instanceof
		             // check and gets no listener.
		             if (Build.VERSION.SDK_INT < 11) 
		            	 setOnDismissListenner(popuplistener);
		             else  
		            	 setOnListDismissListenner(popuplistener);
	             }
	             
	         }catch(NoSuchFieldException e){  
	             e.printStackTrace();  
	         }catch(Exception e){  
	             e.printStackTrace();  
	         }       
	    }
	    
	    private void setOnDismissListenner(Object popuplistener){
	    	PopupWindow window = null;  
            if (popuplistener instanceof PopupWindow) {  
                window = (PopupWindow) popuplistener;  
            }
	    	if(window != null) {  
                //Sets a listener to be called whenever this PopupWindow is dismissed.  
	    		window.setOnDismissListener(new PopupWindow.OnDismissListener() {  
	                    @Override  
	                    public void onDismiss() {  
	                    	postDismiss();
	                    }  
	                });  
            }  
	    }
	    
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    private void setOnListDismissListenner(Object popuplistener){
	    	ListPopupWindow listwindow = null;  
            if (popuplistener instanceof ListPopupWindow) {  
            	listwindow = (ListPopupWindow) popuplistener;  
            }
	    	if(listwindow != null) {  
                //Sets a listener to be called whenever this PopupWindow is dismissed.  
	    		listwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
                    @Override  
                    public void onDismiss() {  
                    	postDismiss();  
                    }  
                });  
            }  
	    }
	    
	    /**
	     * isShowing is cleared 100 ms after the popup closes. A click handled within that time
	     * still sees the list as open, so onClick does not reopen it.
	     */
	    private void postDismiss(){
	    	postDelayed(new Runnable() {               
	            @Override
	            public void run() {
	            	isShowing = false;          
	            }  
	        }, 100);
	    }
}
