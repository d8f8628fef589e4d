/*
 * Acts as a TCP terminal for a board on the local network. The user enters an ip and port in a
 * settings dialog, and they can be saved to two private files. MyClientTask opens the shared
 * socket field in the background and streams every received chunk into viewserial. The ASCII and
 * hex send buttons write to that same socket on the main thread, adding CR and/or LF when those
 * checkboxes are set. onResume reloads the saved address and starts a task, and onPause closes the
 * socket. A rewarded ad in the help dialog, once earned, opens an email chooser carrying a sketch
 * for the board.
 */
package esp32.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class Sendandreceivedata extends Activity {
	private static final String TAG = "ContentValues";
	/**
	 * Shared between the UI thread and MyClientTask's background thread; null means no connection
	 * has been started since the last close or resume, and chekifconnect and reconect both judge
	 * the link by this field.
	 */
	private Socket socket;
	TextView tittle,exit,fordialog1,fordialog2;
	/**
	 * Number of characters of the current task's receive buffer already handed to the screen; it
	 * must be reset to 0 before each new task, because a new task starts with an empty buffer.
	 */
	Integer lastWordLength = 0;
	private byte []ok;
	String kol;
	ImageView menu;
	Button send,clearbutton,sendascii,sendhex;
	/**
	 * message holds all received text since the last clear, and the receive loop always shows it
	 * whole.
	 */
	String ip,port,message,messageforsend;
	Boolean checkBoxState,chekrun=true;
	CheckBox remembermebox;
	MyClientTask myClientTask;
	private PrintWriter mBufferOut;
	TextView viewserial;
	EditText dataforsendascii,dataforsendhex;
	/**
	 * 1 means a carriage return is written after each send, 0 means none; set by
	 * onCheckboxClicked, and lf works the same way for a line feed.
	 */
	int cr = 0;
	int lf = 0;
	int showespcode=0;
	CheckBox chekbox;
	AdView mAdView;
	/**
	 * Holds a loaded ad ready to show, or null when none is loaded or the last one has been used.
	 */
	private RewardedAd mRewardedAd;
	
	@SuppressLint("MissingInflatedId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendandreceivedata);
		
		// permitAll lets network calls run on the main thread. senddata and sendmyhex write
		// there, and Android would throw NetworkOnMainThreadException otherwise.
		android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder()
                   .permitAll().build();
            StrictMode.setThreadPolicy(policy);
		
		menu=findViewById(R.id.menu);
		exit=findViewById(R.id.back);
		tittle=findViewById(R.id.titlet);
		clearbutton=findViewById(R.id.clearbutton);
		sendascii=findViewById(R.id.sendascii);
		sendhex=findViewById(R.id.sendhex);
		viewserial=findViewById(R.id.viewserial);
		dataforsendascii=findViewById(R.id.dataforsendascii);
		dataforsendhex=findViewById(R.id.dataforsendhex);
		fordialog1=findViewById(R.id.fordialog1);
		fordialog2=findViewById(R.id.fordialog2);
		mAdView = findViewById(R.id.adView);
		
		// The text is trimmed and blank input is ignored; the field is cleared after senddata
		// returns, whether or not the write succeeded.
		sendascii.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					if (!dataforsendascii.getText().toString().trim().equals("")) {
						 senddata(dataforsendascii.getText().toString().trim());
						 dataforsendascii.setText("");}
		} });
		
		sendhex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					if (!dataforsendhex.getText().toString().trim().equals("")) {
						sendmyhex(dataforsendhex.getText().toString().trim()); 
						dataforsendhex.setText("");
				}}
		});
		
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menudialog();
		}});
		
		// message must be emptied as well as the view, since the receive loop redraws the whole of
		// message on the next chunk and would bring the old text back.
		clearbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				kol = "";
				 message = "";
				 viewserial.setText("");
		}});
		
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
		}});
		
		fordialog1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageBox("Example","If you text 'relay' ,send 'relay'  "); 
		}});
		
		fordialog2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageBox("Example","If you  text '05ff' , send '0x05 0xff' "
						+" ,the size of the text must be an even number."); 
		}});
		
		AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        // The connection is not opened here: onResume runs after onCreate, reloads the address and
        // starts the task.
        message = "";
		kol = "";
		viewserial.setText("");
		readipandport();
		loadrewardvideo();
}
	
	/**
	 * Called with the clicked CheckBox; checked sets the matching flag to 1 and unchecked sets it
	 * to 0, and any other id is ignored.
	 */
	@SuppressLint("SuspiciousIndentation")
	public void onCheckboxClicked(View view) {
	    // Is the view now checked?
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    // Check which checkbox was clicked
	    switch(view.getId()) {
	        case R.id.checkboxcr:
	            if (checked)
	                cr=1;
	                else
	            	cr=0;
	            break;
	            
	        case R.id.checkboxlf:
	            if (checked)
	            	lf=1;
	                else
	                lf=0;
	            break;
	    }
	}
	
	/**
	 * When nothing has focus a new View is made, so that a window token can still be passed to
	 * hideSoftInputFromWindow.
	 */
	public static void hideKeyboard(Activity activity) {
	    InputMethodManager imm =(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    View view = activity.getCurrentFocus();
	    if (view == null) {
	        view = new View(activity);
	    }
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	 /**
	  * The dialog sets the ip and port fields from its inputs. It saves them only when the
	  * remember box is ticked, and connects unless the same address is already open.
	  */
	 public void settingsdialog() { 
    	final Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window. FEATURE_NO_TITLE);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setCancelable(false);
    	dialog.setContentView(R.layout.ipandportsettings);
    	final EditText getip = dialog.findViewById(R.id.ip);
    	final EditText getport = dialog.findViewById(R.id.port);
    	final CheckBox chekbox=dialog.findViewById(R.id.rememberme);
    
		dialog.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ip = getip.getText().toString().trim();
			port = getport.getText().toString().trim();
			checkBoxState=chekbox.isChecked();
		// Both fields must be non-empty; otherwise only a toast is shown and the dialog stays
		// open.
		if (!ip.equals("")&&!port.equals("")){
			if(port.equals("80")||port.equals("8080")) Toast.makeText(getApplicationContext(), "if port is 80 or 8080 there might be a delay",Toast.LENGTH_SHORT).show();	
			if (!ip.equals("")&&!port.equals("")){
			// Without the remember box the values live only in the fields for this session; the
			// next onResume reloads whatever the files hold.
			if(checkBoxState==true){
				saveipandport(ip, port);
					Toast.makeText(getApplicationContext(), "save ip "+ip.toString() + " ok!",Toast.LENGTH_SHORT).show();
					Toast.makeText(getApplicationContext(), "save port "+port.toString() + " ok!",Toast.LENGTH_SHORT).show();
							}}
			dialog.dismiss();
				// An open connection to the same ip and port is kept as it is.
				if(socket!=null&&!socket.isClosed()&&socket.getPort()==Integer.parseInt(port)
						&&socket.getInetAddress().toString().equals("/"+ip)) return;
					// The old socket is closed and dropped before the new task runs, so the task's
					// null check makes it open a fresh socket to the new address.
					lastWordLength=0;
					closesocket();
					 myClientTask = new MyClientTask(ip,Integer.parseInt(port));   
					 myClientTask.execute();
					 chekifconnect();
			}
			else Toast.makeText(getApplicationContext(), "please write in all fields",Toast.LENGTH_SHORT).show();
	}});
	
    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	});
	dialog.show(); 
	}
    
    /**
     * The menu is pinned to the top of the screen, and each entry dismisses the menu after
     * starting its action.
     */
    public void menudialog() { 
    	final Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window. FEATURE_NO_TITLE);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setCancelable(false);
    	dialog.setContentView(R.layout.menu);
    	Window window = dialog.getWindow();
    	WindowManager.LayoutParams wlp = window.getAttributes();
    	wlp.gravity = Gravity.TOP ; 
    	// Clearing the FLAG_DIM_BEHIND bit leaves the screen behind the menu undimmed.
    	wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; 
    	window.setAttributes(wlp);   
    	dialog.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		settingsdialog();
		dialog.dismiss();
	}});
    	dialog.findViewById(R.id.reconect).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View view) {
    			reconect();
				dialog.dismiss();
			}
		});
    	dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		helpdialog();
		dialog.dismiss();
	}}); 
    	dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dialog.dismiss();
		}
	});
	dialog.show(); 
	}
    
    /**
     * Writes the decoded bytes only while the socket is open; a closed or missing socket just
     * turns the title red.
     */
    void sendmyhex(String hex_code){
    	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                 .permitAll().build();
    		StrictMode.setThreadPolicy(policy);		
    		String ssid =chekwifiname().trim();
    		if (!(socket == null) && !socket.isClosed())
    		{
    		// Odd-length hex input is rejected with a toast, because each byte needs two digits, and
    		// so is input holding a character that is not a hex digit.
    		if((hex_code.length() & 1)==0 && hex_code.matches("[0-9a-fA-F]*")){
    		if (!(socket == null))
    		{
	    			if (socket.isClosed()){
	    				 new MyClientTask(ip,Integer.parseInt(port)).execute();
	    			}
	    		try {
					OutputStream os = socket.getOutputStream();
	
					DataOutputStream outToServer = new DataOutputStream(os);
					for(int i=0;i<1;i++){
						// Two hex digits become one byte, e.g. "05ff" is written as 0x05 0xFF,
						// followed by \r and/or \n when cr or lf is 1.
						outToServer.write(hexStringToByteArray(hex_code));
						Log.i(TAG, "send data hex ..");
						if (cr == 1) {
		       				outToServer.write("\r".getBytes());
		       			}
		       			if (lf == 1) {
		       				outToServer.write("\n".getBytes());
		       			}
					try {
						// A 5 ms pause follows each write.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					}
	    			} catch (IOException e) {
						e.printStackTrace();
						tittle.setText("Not connected");
						tittle.setTextColor(Color.RED);
					}
    		}
     		}
    		else Toast.makeText(getApplicationContext(), "wrong text",Toast.LENGTH_SHORT).show();
    	}
    		else {tittle.setText("Not connected");
			 tittle.setTextColor(Color.RED);}
    	 
	}
    
    /**
     * Sends the text as its bytes in the platform default charset, e.g. "relay" with both CR and
     * LF set goes out as 7 bytes, "relay\r\n".
     */
    void senddata(String str){
    	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                 .permitAll().build();
    		StrictMode.setThreadPolicy(policy);
    		String ssid =chekwifiname().trim();
    		// Nothing is written unless the socket exists and is open, so text typed before a
    		// connection is set up is lost after the title turns red.
    		if (!(socket == null) && !socket.isClosed())
    		{
    		if (!(socket == null))
    		{
						if (socket.isClosed()){
		    				 new MyClientTask(ip,Integer.parseInt(port)).execute();
		    			}
					try {
						OutputStream os = socket.getOutputStream();
						DataOutputStream outToServer = new DataOutputStream(os);
						for(int i=0;i<1;i++){
						outToServer.write(str.getBytes());
						Log.i(TAG, "send data ..");
						if (cr == 1) {
		       				outToServer.write("\r".getBytes());
		       			}
		       			if (lf == 1) {
		       				outToServer.write("\n".getBytes());
		       			}
						}
						} catch (IOException e) {
							e.printStackTrace();
							tittle.setText("Not connected");
							tittle.setTextColor(Color.RED);
						}
    		}
    		}
    		else {tittle.setText("Not connected");
			 tittle.setTextColor(Color.RED);}
	}
    
    /**
     * OK tries to show the rewarded ad, and the close button only dismisses the dialog.
     */
    public void helpdialog() { 
    	final Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window. FEATURE_NO_TITLE);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setCancelable(false);
    	dialog.setContentView(R.layout.helpdialog);
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showrewarvideo();
			dialog.dismiss();
		}});
		dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dialog.dismiss();  
		}});
	dialog.show(); 
	}
    
    /**
     * Opens a chooser to send an email holding an ESP8266 sketch; the sketch runs an access point
     * with a TCP server and relays bytes between the TCP client and the serial port at 57600 baud.
     */
    void mailforsoftware() {
    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email; if none is
        // installed the catch below shows a toast.
        emailIntent.setType("message/rfc822");
        //to put here your email
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"put here your email"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Esp software for send and receive data");
        emailIntent.putExtra(Intent.EXTRA_TEXT, ""
        		+"\n\n#include <ESP8266WiFi.h>"
        		+"\n#define UART_BAUD 57600"
        		+"\n#define packTimeout 5 "
        		+"\n#define bufferSize 100"
        		+"\n#define MODE_AP "
        		+"\n#define PROTOCOL_TCP"
        		+"\n#define LED 2 "
        		+"\n#include <WiFiUdp.h>"
        		+"\nconst byte MaxByteArraySize = 50;"
        		+"\n#ifdef MODE_AP"
        		+"\nconst char *ssid = \"ESP\";  "
        		+"\nconst char *pw = \"\"; " 
        		+"\nIPAddress ip(192, 168, 4, 1); "
        		+"\nIPAddress netmask(255, 255, 255, 0);"
        		+"\nconst int port = 80; // and this port"
        		+"\n#endif"
        		+"\n#ifdef PROTOCOL_TCP"
        		+"\n#include <WiFiClient.h>"
        		+"\nWiFiServer server(port);"
        		+"\nWiFiClient client;"
        		+"\n#endif"
        		+"\nString tests;"
        		+"\nuint8_t buf1[bufferSize];"
        		+"\nuint16_t i1=0;"
        		+"\nuint8_t buf2[bufferSize];"
        		+"\nuint16_t i2=0;"
        		+"\nuint8_t wifi=0; "
        		+"\nvoid setup() {"
        		+"\n   Serial.begin(UART_BAUD);"
        		+"\n   delay(100);"
        		+"\n  pinMode(LED, OUTPUT); "
        		+"\n  WiFi.mode(WIFI_AP);"
        		+"\n  WiFi.softAPConfig(ip, ip, netmask);  "
        		+"\n  WiFi.softAP(ssid, pw); "
        		+"\n  Serial.println(\"Starting TCP Server\");"
        		+"\n  server.begin(); "
        		+"\n ESP.wdtDisable(); "
        		+"\n}"
        		+"\nvoid loop() {"
    			+"\nwificonnection();"
        		+"\n}"
        		+"\nvoid wificonnection()"
        		+"\n{"
        		+"\n   if(!client.connected()) { "
        		+"\n    client = server.available(); "
        		+"\n    return;"
        		+"\n  }"
        		+"\n  if(client.available()) {"
        		+"\n    while(client.available()) {"
        		+"\n      buf1[i1] = (uint8_t)client.read(); "
        		+"\n      if(i1<bufferSize-1) i1++;"
        		+"\n    }"
        		+"\n  for (uint16_t i = 0; i < i1; i++) {  "
        		+"\n char test=char(buf1[i]);"
        		+"\n tests=String(tests+test);"
        		+"\n  }"
        		+"\nSerial.print(tests); "
        		+"\ndelay(30);"
        		+"\n    i1 = 0;"
        		+"\n    tests=\"\";"
        		+"\n  }"
        		+"\n if(Serial.available()) {   "
        		+"\n    while(1) {"
        		+"\n      if(Serial.available()) {"
        		+"\n        buf2[i2] = (char)Serial.read(); "
        		+"\n        if(i2<bufferSize-1) i2++;"
        		+"\n      } else {"
        		+"\n        delay(packTimeout);"
        		+"\n        if(!Serial.available()) {"
        		+"\n          break;"
        		+"\n        }}}"
        		+"\n    client.write((char*)buf2, i2);"
        		+"\n    i2 = 0;"
        		+"\n  }}\n\n"); 
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } 
        catch (ActivityNotFoundException ex) 
        {
            Toast.makeText(this, "There are no email clients installed."
                    +"Install an email program", Toast.LENGTH_SHORT).show(); 
        }
	} 
    
    /**
     * Returns the SSID only once the supplicant state is COMPLETED, i.e. association has finished;
     * in any other state it returns an empty string.
     */
    String chekwifiname(){
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String name = "";
		SupplicantState supState;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		supState = wifiInfo.getSupplicantState();
		
		if (supState == SupplicantState.COMPLETED) {
			name = wifiInfo.getSSID();
			return name;
			     } else {
			    	 return "";
			     }
     	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// The reference is dropped without closing, since onPause has already closed the socket;
		// the null also makes the new task open a fresh one.
		lastWordLength=0;
		try {
			socket=null;
		} catch (Exception e) {
		}
		readipandport();
		// The title check is scheduled 3 seconds ahead, so by the time it runs the task below has
		// had time to create its socket.
		chekifconnect();
			// With no saved ip nothing is started, and the user has to open settings.
			if (ip != null && !ip.equals("")) {
				myClientTask = new MyClientTask(ip,Integer.parseInt(port));   
				 myClientTask.execute();
			}		
	}
     
	@Override
	protected void onPause() {	
		super.onPause();
		// Closing the socket makes the task's blocked read throw, which ends its loop and lets the
		// task finish.
		closesocket();
		}
	
	 /**
	  * The ip and port go to two separate private files, each replaced in full, in separate try
	  * blocks, so one failed write does not stop the other.
	  */
	 private void saveipandport(String ipToSave, String portToSave) {
			try
		    {
		    	FileOutputStream out = openFileOutput("pcfileesp32"+"_ip", Context.MODE_PRIVATE);
		    	out.write(ipToSave.getBytes());
		    	out.close();
		    }catch (Exception e){
		    	e.printStackTrace();
		     } 
			try
		    {
		    	FileOutputStream out = openFileOutput("pcfileesp32"+"_port", Context.MODE_PRIVATE);
		    	out.write(portToSave.getBytes());
		    	out.close();
		    }catch (Exception e){
		    	e.printStackTrace();
		     }
		    }
	
	/**
	 * Each file is read line by line with the lines joined without separators; a missing file
	 * raises FileNotFoundException, which is caught, and the field keeps its earlier value.
	 */
	private void readipandport(){
		try {
				File myFile = new File(this.getFilesDir(), "pcfileesp32"+"_ip");
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(myFile)));
				StringBuffer resultString = new StringBuffer();
				String inputLine = "";
				while ((inputLine = in.readLine()) != null)
					{resultString.append(inputLine);} 
					ip=resultString.toString();
					in.close();
				} catch (IOException e) {
						e.printStackTrace();
						}
		try {
				File myFile = new File(this.getFilesDir(), "pcfileesp32"+"_port");
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(myFile)));
				StringBuffer resultString = new StringBuffer();
				String inputLine = "";
				while ((inputLine = in.readLine()) != null){
					resultString.append(inputLine);
					} 
					port=resultString.toString();
					in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	}
	
	/**
	 * Precondition: an even-length string of hex digits, as sendmyhex checks; Character.digit
	 * gives -1 for any other character.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int l = s.length();
	    byte[] data = new byte[l/2];
	    for (int i = 0; i < l; i += 2) {
	        // Example "05ff": i=0 gives (0<<4)+5 = 5, and i=2 gives (15<<4)+15 = 255, which the
	        // byte cast stores as -1, bit pattern 0xFF.
	        data[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/**
	 * Shows a progress dialog and dismisses it after 1000 ms through a Handler on the current
	 * thread's looper.
	 */
	void progresbar(){
		try {
			final ProgressDialog progressDialog = ProgressDialog.show(Sendandreceivedata.this, "", "Παρακαλώ περιμένετε..");
			Log.d("xekinaw", "twra");
			new Handler().postDelayed(new Runnable() {
			public void run() {
				if (progressDialog.isShowing()){
				progressDialog.dismiss();
				Log.d("stop", "progress");
				
			progressDialog.dismiss();}
			}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	
	/**
	 * The first block closes the output stream and the socket; the second still closes the socket
	 * and sets it to null even if the first one threw, so later null checks see no connection.
	 */
	void closesocket (){
		 if(socket!=null){
			try {
				OutputStream os = socket.getOutputStream();
				DataOutputStream outToServer = new DataOutputStream(os);
				outToServer.close();
				socket.close();
			} catch (IOException e1) {
			}
			try {
					socket.close();
					socket = null;
				} catch (IOException e) {
				}
			}
	}
	
	// MESSAGEBOX
	void MessageBox(String title,String text) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(text);
		dialog.setCancelable(true);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertMsg = dialog.create();
		alertMsg.show();
	}
	
	/**
	 * Does nothing but report when the socket is already open; otherwise it drops the old socket
	 * and starts a new task to the current ip and port.
	 */
	void reconect (){
		String ssid =chekwifiname().trim();
		if (ip != null && !ip.equals("")) {
			 if(!(socket == null) && !socket.isClosed()){
				 tittle.setText("Connected");
				 tittle.setTextColor(Color.BLUE);
				 Toast.makeText(getApplicationContext(), "is already connected",Toast.LENGTH_LONG).show();
				 return;
			 }
			 lastWordLength=0;
			 closesocket();
			 socket=null;
				 // The task started below connects in the background, so a board that is slow to
				 // answer does not hold up the screen.
				 myClientTask = new MyClientTask(ip,Integer.parseInt(port));   
				 myClientTask.execute();
				 chekifconnect();
		}
		else{
			Toast.makeText(getApplicationContext(), "Please set ip and port",Toast.LENGTH_LONG).show();
		}				
	}
	/**
	 * The title shows a waiting text, and after 3000 ms on the main looper it is set only by
	 * whether socket is non-null at that moment.
	 */
	void chekifconnect (){
		tittle.setText("Please wait...");       
		Handler mHandler = new Handler(Looper.getMainLooper());
		{
		    mHandler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	if(socket!=null)
		    		 {
		    			tittle.setText("connected");
		    			tittle.setTextColor(Color.BLUE);
		    		 }
		    		 if(socket==null)
		    		 {
		    			 tittle.setText("Not connected");
		    			 tittle.setTextColor(Color.RED);
		    		 } 
		        }
		    },3000);
		}
	}
	
/**
 * Runs one connection: it opens a socket if the field is null or closed, then reads until end of
 * stream or an error, passing each new chunk to the UI thread.
 */
public class MyClientTask extends AsyncTask<Void, Void, Void> {

		String dstAddress;
		int dstPort;
		String response = "";
		
		MyClientTask(String addr, int port) {
			dstAddress = addr;
			dstPort = port;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			 try {
				 if (socket == null) {
					 // Connects to the activity's current ip and port fields, not to dstAddress
					 // and dstPort.
					 socket = new Socket(ip, Integer.parseInt(port)); 
				 	 socket.setReuseAddress(true);
				 	 socket.setKeepAlive(true);
				 	 Log.i(TAG, "twra");
				 	}
				 if (socket.isClosed()){
					 socket = new Socket(ip, Integer.parseInt(port)); 
					 socket.setKeepAlive(true);
					 }
				 
	              // The byte buffer keeps everything received during this task; lastWordLength
	              // marks how much of it has already gone to the screen.
	              ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
	              byte[] buffer = new byte[1024];

	              int bytesRead;
	              InputStream inputStream = socket.getInputStream();
	              // A PrintWriter with autoflush is set up on the same socket output on each
	              // connection.
	              mBufferOut = new	PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				
	              while(true){
		              bytesRead = inputStream.read(buffer);
		              // read returns -1 once the peer closes its side, which ends the loop
		              // normally.
		              if(bytesRead==-1){
		            	  break;
		              }
		              byteArrayOutputStream.write(buffer, 0 , bytesRead);
		                  Log.i(TAG, "irthan data ..");
		                  
		                  // Only the unseen tail is taken, e.g. after "ab" then "cd" the buffer is
		                  // "abcd", substring(2) gives "cd" and lastWordLength becomes 4;
		                  // ISO-8859-1 maps each byte to one char, so this length equals the byte
		                  // count.
		                  response = byteArrayOutputStream.toString("ISO-8859-1").substring(lastWordLength);
		                  lastWordLength = byteArrayOutputStream.toString("ISO-8859-1").length();
		                  byte[] bytes = response.getBytes("ISO-8859-1");
		                  
		                  // The views may only be touched on the UI thread, so the update is
		                  // posted there.
		                  runOnUiThread(new Runnable() {
		                	  public void run() {
		                    	  viewserial.setMovementMethod(new ScrollingMovementMethod());
		                  // message grows by each chunk, decoded with the default charset, and the
		                  // last setText in this block shows the whole of message.
		                  message +=new String(bytes);
								  kol = viewserial.getText().toString();
				        		  viewserial.setText(kol + message);
		                    	  kol = viewserial.getText().toString();
		               	          viewserial.setText(message);
		               	          viewserial.setMovementMethod(new ScrollingMovementMethod());
		             		 	}
		                  });
					  }
	              } catch (UnknownHostException e) {
				e.printStackTrace();
	            response = "UnknownHostException: " + e.toString();
			  } catch (IOException e) {
	                  e.printStackTrace();
	                  response = "IOException: " + e.toString();
				}finally{
					if(socket!=null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			 	}
			return null;
	  }
	}
    
    /**
     * Loading runs asynchronously; the callback stores the ad, or null when loading fails.
     */
    void loadrewardvideo(){
    	String adw="YOUR_REWARDED_AD_UNIT_ID";
    	RewardedAd.load(this, adw,
    	        new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
    	          @Override
    	          public void onAdFailedToLoad(LoadAdError loadAdError) {
    	            Log.d(TAG, loadAdError.getMessage());
    	            mRewardedAd = null;    
    	          }

    	          @Override
    	          public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
    	            mRewardedAd = rewardedAd;   
    	            Log.d(TAG, "Ad was loaded.");
    	          }
    	        });
    }
    
    /**
     * Shows the ad if one is loaded; otherwise it asks the user to try again and starts another
     * load.
     */
    void showrewarvideo(){
    	if (mRewardedAd != null) {
            Activity activityContext = Sendandreceivedata.this;
            mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
            	 @Override
            	  public void onUserEarnedReward(RewardItem rewardItem) {
            	    // Handle the reward.
            	    Log.d(TAG, "The user earned the reward.");
            	    Toast.makeText(getApplicationContext(), "Send the code to your email",Toast.LENGTH_LONG).show();
					// The mail is only offered once the reward callback fires.
					mailforsoftware();
            	  }
            	});
            // A new ad is loaded after each show, earned or not, because a RewardedAd object is
            // shown once.
            mRewardedAd = null;
            loadrewardvideo();
        } else {
        	Toast.makeText(getApplicationContext(), "please try again",Toast.LENGTH_SHORT).show();
        	loadrewardvideo();
        }
    }
}
