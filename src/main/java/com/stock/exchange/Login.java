/*
 * Runs the sign-in and sign-up screen: a ViewSwitcher flips between a login panel and a
 * registration panel, and each panel's button checks its input before sending a form POST. The
 * click handlers copy the text fields into activity fields, and an AsyncTask reads them on a
 * background thread. The task reads the reply's "msg" string into LOGIN_SUCCESS or REG_SUCCESS,
 * and onPostExecute compares it with fixed texts to pick a toast. A successful login saves
 * "userid" and a "login_success" flag in the default shared preferences. On a later launch, init
 * reads that flag and goes straight to MainActivity.
 */
package com.stock.exchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.stock.exchange.util.ConnectionDetector;
import com.stock.exchange.util.Refrence;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own spinner listener, so the country picked lands in selectedItem, which the
 * register handler then checks.
 */
public class Login extends Activity implements AdapterView.OnItemSelectedListener{
	
	/**
	 * These are the default shared preferences. MainActivity opens a separate file named "stock",
	 * so the keys written here are not in that file.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	EditText fullname_edit,email_edit,password_edit,confirm_password_edit,login_email_edit,login_pass_edit;
	TextView login_here,register_text;
	Button register,login;
	ImageButton expand_spinner;
	ViewSwitcher switchview;
	Spinner mySpinner;
	
	/**
	 * LOGIN_SUCCESS and REG_SUCCESS start as "" so onPostExecute can call isEmpty() on them
	 * without a null check. Each request empties its own in onPreExecute, writes it in
	 * doInBackground and reads it back in onPostExecute.
	 */
	String username,user_email,user_password,confirm_password,selectedItem,LOGIN_SUCCESS="",REG_SUCCESS="",user_id,
			email_id,password,country,LOGIN_MESSAGE="A",login_message=null;
	JSONParser jsonparser;
	ConnectionDetector detect_connection;
	
	//country array list
		String[] spinnerValues = {
		    	 "India", "United States", "United Kingdom", "Indonesia", "Singapore", "Australia",
				 "New Zealand","Canada","Malaysia" };
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// init must run before onClick, because onClick attaches listeners to the views that init
		// looks up. In the other order those view fields would still be null.
		init();
		onClick();
	}

	
	public void init(){
		
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		editor=prefs.edit();
		
		mySpinner=(Spinner)findViewById(R.id.spinner);
		
		 ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item, spinnerValues);
	        // Drop down layout style - list view with radio button
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        // attaching data adapter to spinner
	        mySpinner.setAdapter(dataAdapter);
	        // selectedItem stays null until onItemSelected fires, and the register handler rejects
	        // a null country.
	        mySpinner.setOnItemSelectedListener(this);
		 
		detect_connection=new ConnectionDetector(this);
		
		login_email_edit=(EditText)findViewById(R.id.login_email);
		login_pass_edit= (EditText)findViewById(R.id.login_password);
		
		fullname_edit=(EditText)findViewById(R.id.reg_edit1);
		email_edit=(EditText)findViewById(R.id.reg_edit2);
		password_edit=(EditText)findViewById(R.id.reg_password);
		confirm_password_edit=(EditText)findViewById(R.id.reg_con_password);
		register=(Button)findViewById(R.id.register_btn);
		login=(Button)findViewById(R.id.login_btn);
		// The flag is false when the key is absent, as on a first run. It becomes true only when
		// Login_Async gets "login successful".
		boolean login_success = prefs.getBoolean("login_success", false);
		
		 Log.i("login_success", ""+login_success);
		 
		
		switchview=(ViewSwitcher)findViewById(R.id.switch_view);
		register_text=(TextView)findViewById(R.id.register_text2);
		login_here=(TextView)findViewById(R.id.login_here);
		
		// finish() keeps this screen off the back stack. The views were already looked up, so
		// onClick can still attach its listeners while the activity closes.
		if(login_success==true){
			
         Intent i=new Intent(Login.this,MainActivity.class);
         startActivity(i);
         finish();
		}
		
	}
	
	public void onClick(){
		
		login_here.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Registration success also calls showPrevious, so these three calls are the only
				// way to move between the two panels.
				switchview.showPrevious();
				
			}
		});
		
		register_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				switchview.showNext();
				
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// These fields are read later by Register_Async.doInBackground on a worker thread,
				// so they must be set before execute().
				username=fullname_edit.getText().toString();
				user_email=email_edit.getText().toString();
				user_password=password_edit.getText().toString();
				confirm_password=confirm_password_edit.getText().toString();
			    country=selectedItem;
			    
			    

				 Log.i("USERNAME", ""+username);
				 Log.i("USER EMAIL", ""+user_email);
				 Log.i("selecteditem", ""+selectedItem);
			     
				// Only the first failing check shows a toast. For example, an empty email together
				// with mismatched passwords reports just "All fields are Mandatory".
				if (username.isEmpty() || user_email.isEmpty() ||user_password.isEmpty()||confirm_password.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"All fields are Mandatory ", Toast.LENGTH_SHORT)
							.show();
				} 
				else if(selectedItem==null)
				{
					Toast.makeText(getApplicationContext(),
							"Select a Country ", Toast.LENGTH_SHORT)
							.show();
				}
				else if (!user_password.equals(confirm_password)) {
					Toast.makeText(getApplicationContext(),
							"Passwords don't match", Toast.LENGTH_SHORT)
							.show();
				} else if (!isValidEmail(user_email)) {
					Toast.makeText(getApplicationContext(),
							"Email Id not valid", Toast.LENGTH_SHORT).show();
				
				} else if (detect_connection.isConnectingToInternet()) {
					Log.i("Login", " Connected to Internet");
					// An AsyncTask instance can run only once, so every valid click builds a new
					// task.
					new Register_Async().execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Not Connected to Internet", Toast.LENGTH_SHORT)
							.show();
				}
				
				
			}
		});
		
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			  // Login_Async.doInBackground posts these two fields.
			  email_id=login_email_edit.getText().toString();
			  password=login_pass_edit.getText().toString();
			  
			  
			  if (email_id.isEmpty() || password.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"All fields are mandatory", Toast.LENGTH_SHORT)
							.show();
				} 
				else if (!isValidEmail(email_id)) {
					Toast.makeText(getApplicationContext(),
							"Email Id not valid", Toast.LENGTH_SHORT).show();
				
				} else if (detect_connection.isConnectingToInternet()) {
					new Login_Async().execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Not Connected to Internet", Toast.LENGTH_SHORT)
							.show();
				}
				
			
			
			}
		});
		
	}
	
	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	
	/**
	 * Reports its outcome through REG_SUCCESS rather than the return value, which is always null.
	 * Network or parse failures leave REG_SUCCESS empty.
	 */
	private class Register_Async extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		private ProgressDialog dialog_value;

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user cannot act while the request runs.
			// onPostExecute dismisses it.
			dialog_value = new ProgressDialog(Login.this);
			dialog_value.setCancelable(false);
			dialog_value.setMessage("Registering User. Loading Please wait..");
			dialog_value.show();
			// Clearing the field stops the message from an earlier registration from being taken
			// as this one's result.
			REG_SUCCESS = "";
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			JSONObject resp = new JSONObject();
			// A new client is built for each request.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://api.example/stock_app/reg_users.php");	
			try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("fullname", username));
					params.add(new BasicNameValuePair("email", user_email));
					params.add(new BasicNameValuePair("password", user_password));
					// country is never null here, because the click handler refuses to start the
					// task while selectedItem is null.
					params.add(new BasicNameValuePair("country", country));
					
					
					
					// The UrlEncodedFormEntity constructor can throw UnsupportedEncodingException,
					// which is an IOException and is caught below.
					httppost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpclient.execute(httppost);
				Log.i("res", "" + response);
				
				
				HttpEntity httpEntity = response.getEntity();
				// If the response has no entity, REG_SUCCESS stays empty and onPostExecute shows
				// "Registration Failed".
				if (httpEntity != null) {
					Log.i("Login","Entity not null");
					InputStream instream = httpEntity.getContent();
				  String	result=Refrence.convertStreamToString(instream);
			       try {
					  JSONObject json=new JSONObject(result);
					  // Expects {"response":{"msg":...}}. A missing key throws JSONException,
					  // which is caught, so REG_SUCCESS stays empty.
					  JSONObject json_first_ = json.getJSONObject("response");						  
						Log.i("code",""+json_first_.getString("msg"));
						REG_SUCCESS=json_first_.getString("msg");
					   
					
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				Log.i("Response", ""+result);
				}
					Log.i("Response", "" + response);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean unused) {
			super.onPostExecute(unused);
			// The dialog is dismissed before the result toast whether the request succeeded or
			// not.
			if (dialog_value.isShowing()) {
				dialog_value.dismiss();
			}
			
			// The exact text "User Successfully Added" is what switches back to the login panel;
			// any other message, or none, is a failure.
			if(REG_SUCCESS!=null && !REG_SUCCESS.isEmpty() && !REG_SUCCESS.equalsIgnoreCase(""))
			{
				if(REG_SUCCESS.equals("User Successfully Added"))
				{
					Toast.makeText(getApplicationContext(), "Registration Successfull", Toast.LENGTH_SHORT).show();
					switchview.showPrevious();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
			}
			
			
		}
	}
	
	/**
	 * This task follows Register_Async but reports through two fields: LOGIN_SUCCESS holds the
	 * server's msg and user_id its usr_id.
	 */
	private class Login_Async extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		private ProgressDialog dialog_value;

		@Override
		protected void onPreExecute() {
			dialog_value = new ProgressDialog(Login.this);
			dialog_value.setCancelable(false);
			dialog_value.setMessage("Signing In. Loading Please wait..");
			dialog_value.show();
			// Clearing the field means a failed request reads as empty and not as the previous
			// attempt's message.
			LOGIN_SUCCESS = "";
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			JSONObject resp = new JSONObject();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://api.example/stock_app/login_user.php");	
			try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", email_id));
					params.add(new BasicNameValuePair("password", password));
					
					
					httppost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpclient.execute(httppost);
				Log.i("res", "" + response);
				
				
				HttpEntity httpEntity = response.getEntity();
				Log.i("httpEntity",""+httpEntity);
				if (httpEntity != null) {
					InputStream instream = httpEntity.getContent();
				  String	result=Refrence.convertStreamToString(instream);
			       try {
					  JSONObject json=new JSONObject(result);
					  JSONObject json_first_ = json.getJSONObject("response");						  
					  // msg is stored before usr_id is read. If the reply has msg but no usr_id,
					  // LOGIN_SUCCESS is still set while user_id keeps its earlier value, which is
					  // null on a first attempt.
					  LOGIN_SUCCESS=json_first_.getString("msg");
					  user_id=json_first_.getString("usr_id");
					  } catch (JSONException e) {
						e.printStackTrace();
					}
					
				Log.i("Response", ""+result);
				}
					Log.i("Response", "" + response);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean unused) {
			super.onPostExecute(unused);
			if (dialog_value.isShowing()) {
				dialog_value.dismiss();
			}
			Log.i("LoginSuccess",""+LOGIN_SUCCESS);
						
			// Network errors, a null entity and malformed JSON all end up here, since each leaves
			// LOGIN_SUCCESS empty.
			if(LOGIN_SUCCESS.isEmpty() || LOGIN_SUCCESS==null || LOGIN_SUCCESS.equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_SHORT).show();
			}
			else if(LOGIN_SUCCESS.equals("login successful"))
			{
				// commit() writes synchronously, so the flag is on disk before the switch to
				// MainActivity. Next time, init sees it and skips this screen.
				editor.putString("userid", user_id);
				editor.putBoolean("login_success", true);
				editor.commit();
				Toast.makeText(getApplicationContext(), "Login Successfull", Toast.LENGTH_SHORT).show();	
				Intent i=new Intent(Login.this,MainActivity.class);
				// finish() only marks this activity to close, so startActivity still runs
				// afterwards, and Login is not left on the back stack.
				finish();
				startActivity(i);
			}
			else if(LOGIN_SUCCESS.equals("Invalid Email or Password"))
			{
				Toast.makeText(getApplicationContext(), "Invalid Email or Password", Toast.LENGTH_LONG).show();

			}
			else{
				
				Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_SHORT).show();				
			}
			
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {
			// The stored value is the shown label, such as "India", which is later sent as the
			// country form field.
			selectedItem = parent.getItemAtPosition(position).toString();
		
	}
	/**
	 * Nothing happens here, so selectedItem keeps its last value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	

}
