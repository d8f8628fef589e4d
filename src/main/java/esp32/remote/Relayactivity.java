/*
 * Runs a control screen that switches ten output pins and shows two input pins on a remote board
 * over a single TCP connection. Each toggle button and the seekbar call senddata, which writes a
 * short command string to the shared socket field. MyClientTask opens that socket on a background
 * thread, then reads it until it closes, posting each newly received chunk to the UI thread, where
 * whole status codes relabel the buttons and input labels. The ip and port come from private files
 * read in onCreate, or from the settings dialog, which can save them. onResume starts a
 * connection, onPause closes it, and chekifconnect reports the outcome three seconds later by
 * testing the socket field.
 */
package esp32.remote;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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

public class Relayactivity extends Activity {
    /**
     * Toggle buttons, one per output pin; each sends an ON or OFF command on press and is
     * relabelled only by status codes received from the board.
     */
    Button relay1on,relay2on,relay3on,relay4on,relay5on,relay6on,relay7on,relay8on,relay9on,relay10on;
    /**
     * tittle shows the connection status, and input1text and input2text show the state of the two
     * input pins reported by the board.
     */
    TextView exit,tittle,viewserial,input1text,input2text;
    TextView out1text, out2text, out3text, out4text, out5text, out1settings, out2settings, out3settings, out4settings, out5settings;
    ImageView menu;
    /**
     * The one connection, written by MyClientTask on its background thread and read or closed on
     * the UI thread by senddata, reconect, closesocket, onPause and chekifconnect; null means no
     * socket has been made since the last reset.
     */
    private Socket socket;
    Boolean checkBoxState;
    String kol,message,messageforsend;
    /**
     * Count of characters in the current task's accumulated receive buffer already passed to the
     * screen; it must return to 0 before each new task, because each task starts an empty buffer
     * and a leftover larger value makes substring throw StringIndexOutOfBoundsException.
     */
    Integer lastWordLength = 0;
    AdView mAdView;
    /**
     * Host as typed or loaded from file; the empty string means no endpoint is set, and the menu
     * and onResume check for it before connecting.
     */
    String ip = "";
    MyClientTask myClientTask;

    /**
     * Per-button toggle state, 0 or 1: at 0 the next press sends the ON command and sets 1, at 1
     * it sends OFF and sets 0; it flips even when senddata could not send and is never changed by
     * received status codes.
     */
    int bt1 = 0;
    int bt2 = 0;
    int bt3 = 0;
    int bt4 = 0;
    int bt5 = 0;
    int bt6 = 0;
    int bt7 = 0;
    int bt8 = 0;
    int bt9 = 0;
    int bt10 = 0;

    /**
     * Rebuilt each time the task connects, as an auto-flushing writer over the socket's output
     * stream.
     */
    private PrintWriter mBufferOut;

    /**
     * Kept as text and turned into a number with Integer.parseInt wherever a socket is made, so it
     * must hold a decimal number whenever ip is non-empty.
     */
    String port = "";
    int epelexes= 0;


    /**
     * Latest seekbar position, stored on every change so onStopTrackingTouch can send the final
     * value.
     */
    int proressbar = 0;
    String textforout = "";
    String dataforouton = "", dataforoutoff = "";



    /**
     * Binds the views, attaches the listeners for the buttons, seekbar, back label and menu icon,
     * starts the banner ad, and loads the saved endpoint last; no connection is opened here, since
     * onResume does that after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relayactivity);

        // Lets network calls run on the main thread. senddata writes there, and StrictMode would
        // reject it otherwise.
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);

        // Cleared before readipandport, so a missing save file leaves both empty, which the rest
        // of the screen treats as no endpoint set.
        ip = "";
        port = "";

        menu = findViewById(R.id.menu);
        relay1on = findViewById(R.id.onbutton1);
        relay2on = findViewById(R.id.onbutton2);
        relay3on = findViewById(R.id.onbutton3);
        relay4on = findViewById(R.id.onbutton4);
        relay5on = findViewById(R.id.onbutton5);
        relay6on = findViewById(R.id.onbutton6);
        relay7on = findViewById(R.id.onbutton7);
        relay8on = findViewById(R.id.onbutton8);
        relay9on = findViewById(R.id.onbutton9);
        relay10on = findViewById(R.id.onbutton10);


        exit = findViewById(R.id.back);
        tittle = findViewById(R.id.titlet);
        input1text = findViewById(R.id.input1text);
        input2text = findViewById(R.id.input2text);

        mAdView = findViewById(R.id.adView);



        // initiate a SeekBar
        final SeekBar simpleSeekBar = findViewById(R.id.simpleSeekBar);

        // Only the release of the thumb sends anything, so a drag across many positions produces
        // one command rather than one per step.
        simpleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                proressbar = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The command is "sb" followed by the decimal position, for example a release at
                // 42 sends "sb42".
                senddata("sb"+ proressbar);
                simpleSeekBar.playSoundEffect(SoundEffectConstants.CLICK);


            }
        });

        // All ten buttons follow this pattern, button one to ten driving pins 23, 22, 21, 19, 18,
        // 17, 16, 15, 14 and 13, each sending "GPIO" plus the pin number plus "ON" or "OFF"
        // according to its own bt flag.
        relay1on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt1 == 0) {
                    senddata("GPIO23ON");
                    bt1 = 1;
                } else if (bt1 == 1)  {
                    senddata("GPIO23OFF");
                    bt1 = 0;
                }

            }
        });

        relay2on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt2 == 0) {
                    senddata("GPIO22ON");
                    bt2 = 1;
                } else if (bt2 == 1) {
                    senddata("GPIO22OFF");
                    bt2 = 0;
                }
            }
        });

        relay3on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt3 == 0) {
                    senddata("GPIO21ON");
                    bt3 = 1;
                } else if (bt3 == 1) {
                    senddata("GPIO21OFF");
                    bt3 = 0;
                }
            }
        });

        relay4on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt4 == 0) {
                    senddata("GPIO19ON");
                    bt4 = 1;
                } else if (bt4 == 1) {
                    senddata("GPIO19OFF");
                    bt4 = 0;
                }
            }
        });

        relay5on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt5 == 0) {
                    senddata("GPIO18ON");
                    bt5 = 1;
                } else if (bt5 == 1) {
                    senddata("GPIO18OFF");
                    bt5 = 0;
                }
            }
        });

        relay6on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt6 == 0) {
                    senddata("GPIO17ON");
                    bt6 = 1;
                } else if (bt6 == 1) {
                    senddata("GPIO17OFF");
                    bt6 = 0;
                }
            }
        });

        relay7on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt7 == 0) {
                    senddata("GPIO16ON");
                    bt7 = 1;
                } else if (bt7 == 1) {
                    senddata("GPIO16OFF");
                    bt7 = 0;
                }
            }
        });

        relay8on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt8 == 0) {
                    senddata("GPIO15ON");
                    bt8 = 1;
                } else if (bt8 == 1) {
                    senddata("GPIO15OFF");
                    bt8 = 0;
                }
            }
        });

        relay9on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt9 == 0) {
                    senddata("GPIO14ON");
                    bt9 = 1;
                } else if (bt9 == 1) {
                    senddata("GPIO14OFF");
                    bt9 = 0;
                }
            }
        });

        relay10on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt10 == 0) {
                    senddata("GPIO13ON");
                    bt10 = 1;
                } else if (bt10 == 1) {
                    senddata("GPIO13OFF");
                    bt10 = 0;
                }
            }
        });




        // finish leads the activity through onPause, which closes the socket.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menudialog();
            }
        });



        // The ad request is independent of the socket; ad loading runs alongside it.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Must run in onCreate, because onResume follows it in the lifecycle and uses ip and port
        // to open the first connection.
        readipandport();
    }





    /**
     * Writes one command to the socket field on the calling thread, which is the UI thread for
     * every caller shown; nothing is queued, so a command sent while disconnected is lost and only
     * the status label changes.
     */
    void senddata(String data) {
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);
        int i = 0;



        // A null field means no connection was ever made or onPause and closesocket cleared it; a
        // closed one means the read task has finished; either way nothing is written and the label
        // turns red.
        if (socket == null || socket.isClosed()){
            tittle.setText("Not connected");
            tittle.setTextColor(Color.RED);
        }
        else {
            if (socket != null) {
                if (socket.isClosed()) {
                    new MyClientTask(ip, Integer.parseInt(port)).execute();
                }

                try {

                    // The bytes are written raw in the platform default charset, with no newline
                    // or terminator, and the loop runs exactly once as i goes from 0 to 1.
                    OutputStream out = socket.getOutputStream();
                    DataOutputStream dos = new DataOutputStream(out);
                    while (i < 1) {
                        dos.write(data.getBytes());
                        Log.i(TAG, "stelnw data ..");

                        i++;
                    }


                } catch (UnknownHostException error) {
                    error.printStackTrace();
                } catch (IOException error) {
                    error.printStackTrace();
                    tittle.setText("Not connected");
                    tittle.setTextColor(Color.RED);
                }

            }
        }

    }




    /**
     * Clears the socket field and, when an ip is set, starts a fresh MyClientTask, which sees the
     * null field and connects; chekifconnect then reports the result after three seconds.
     */
    protected void onResume(){
        super.onResume();
        // Reset together with the new task so the new receive buffer is read from its first
        // character.
        lastWordLength = 0;
        try {
            socket = null;
        }
        catch (Exception e) {};
        // Only ip is tested; port is parsed as given, so a saved ip with an empty or non-numeric
        // port makes parseInt throw here.
        if (ip != null) {
            if (!ip.equals("")) {
                new MyClientTask(ip, Integer.parseInt(port)).execute();
            }
        }
        chekifconnect();
    }

    /**
     * Closes the connection whenever the screen leaves the foreground, so onResume always starts
     * from a null field and a new connection.
     */
    protected void onPause(){
        super.onPause();

        if (socket != null) {
            try {
                // Closing the socket's output stream closes the socket as well; the read blocked
                // in MyClientTask then ends with an exception and that task runs its finally
                // block.
                OutputStream out = socket.getOutputStream();
                DataOutputStream dos = new DataOutputStream(out);
                dos.close();
                socket.close();
            } catch (IOException error) {
            }


            // Runs even if the first block threw; closing an already closed socket does nothing,
            // and the field is cleared only when this close returns normally.
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {

            }
        }



    }








    /**
     * Shows the top-anchored menu with settings, reconnect, help and close entries; it can only be
     * left through those entries, since back and outside touches are disabled.
     */
    public void menudialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.menu);


        Window window = dialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        // Clearing the dim flag keeps the relay screen undimmed behind the menu.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);




        dialog.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsdialog();

                dialog.dismiss();

            }
        });



        // Checks for an endpoint before calling reconect, which repeats the same check.
        dialog.findViewById(R.id.reconect).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ip == null) {
                            Toast.makeText(getApplicationContext(), "Please set ip and port", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        } else if (ip.equals("")) {
                            Toast.makeText(getApplicationContext(), "Please set ip and port", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        } else {

                            reconect();
                            dialog.dismiss();

                        }
                    }
                });


        dialog.findViewById(R.id.help).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpdialog();
                        dialog.dismiss();

                    }
                });


        dialog.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

        dialog.show();
    }



    /**
     * Starts a new connection only when the field is null or holds a closed socket, as it does
     * after a read task has ended; with an open socket it just reports that the link is already
     * up.
     */
    void reconect() {
        String activenetname = chekwifiname().trim();

        if (ip == null) {
            Toast.makeText(getApplicationContext(), "Please set ip and port", Toast.LENGTH_LONG).show();
        } else if (ip.equals("")) {
            Toast.makeText(getApplicationContext(), "Please set ip and port", Toast.LENGTH_LONG).show();
        }
        else{

            // MyClientTask opens the socket in the background, so a board that is slow to answer
            // does not hold up the screen.
            if(socket == null || socket.isClosed()) {
                // Reset so the new task reads its receive buffer from the start.
                lastWordLength = 0;
                // Drops any closed socket still held in the field, so the task finds it null and
                // connects.
                closesocket();

                socket = null;
                if(socket == null) {
                myClientTask = new MyClientTask(ip, Integer.parseInt(port));
                myClientTask.execute();

                chekifconnect();

            }

            }
            else if(socket != null || !socket.isClosed()) {
                tittle.setText("connected");
                tittle.setTextColor(Color.BLUE);
                Toast.makeText(getApplicationContext(), "already connected", Toast.LENGTH_LONG).show();
            }

        }

    }




    /**
     * Closes and clears the socket field; used before starting a new task so that task finds the
     * field null and connects instead of reusing the old socket.
     */
    void closesocket() {
        if (socket != null) {
            try {
                // Closing the output stream also closes the socket, which ends the previous task's
                // blocking read.
                OutputStream out = socket.getOutputStream();
                DataOutputStream dos = new DataOutputStream(out);
                dos.close();
                socket.close();
            } catch (IOException error) {
            }


            // Runs even if the block above threw; the field is set to null only when this close
            // returns normally.
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {

            }
        }


    }




    /**
     * Shows "Please wait..." at once, then after 3000 ms on the main thread sets the label from
     * whether the socket field is non-null; it does not test whether the socket is open.
     */
    void chekifconnect() {
        tittle.setText("Please wait...");
        Handler handler = new Handler(Looper.getMainLooper());
        // A connect still pending when the delay ends shows "Not connected", and nothing relabels
        // it if the connect finishes later.
        handler.postDelayed(
                new Runnable() {

                    public void run() {
                        if (socket != null) {
                            tittle.setText("connected");
                            tittle.setTextColor(Color.BLUE);
                        }
                        if (socket == null) {
                            tittle.setText("Not connected");
                            tittle.setTextColor(Color.RED);
                        }

                    }
                }, 3000);
    }


    /**
     * Returns the SSID of the current Wi-Fi network when the supplicant state is COMPLETED,
     * meaning association and authentication are done, and the empty string in every other state.
     */
    String chekwifiname() {
        String ssid = "";

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            ssid = info.getSSID();
        }

        return ssid;
    }





    /**
     * Shows the help layout until its close entry is pressed; back and outside touches are
     * disabled.
     */
    public void helpdialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.helpdialog2);


        dialog.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
        dialog.show();
    }



    /**
     * Lets the user enter ip and port, optionally saves them, and connects to them unless the
     * current open socket already points at the same endpoint.
     */
    public void settingsdialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ipandportsettings);
        final EditText getip = dialog.findViewById(R.id.ip),
                getport = dialog.findViewById(R.id.port);

        final CheckBox chekbox = dialog.findViewById(R.id.rememberme);

        dialog.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Assigned to the fields before validation, so an empty entry still replaces the
                // previous endpoint even though no connection follows.
                ip = getip.getText().toString().trim();
                port = getport.getText().toString().trim();
                checkBoxState = chekbox.isChecked();

                // Ports 80 and 8080 only trigger a warning toast; any non-empty port is accepted,
                // and a non-numeric one makes the parseInt calls below throw.
                if (ip.equals("") || port.equals("")){
                    Toast.makeText(getApplicationContext(), "please write in all fields", Toast.LENGTH_SHORT).show();
                }
                else{

                    if(port.equals("80") || port.equals("8080")) {
                        Toast.makeText(getApplicationContext(), "if port is 80 or 8080 there might be a delay", Toast.LENGTH_SHORT).show();
                    }
                    if(!ip.equals("") && !port.equals("")) {

                        if (checkBoxState) {//saveipandport

                            saveipandport(ip, port);
                            Toast.makeText(getApplicationContext(), "save ip " + ip.toString() + " ok!", Toast.LENGTH_SHORT).show();
                            Toast.makeText(getApplicationContext(), "save port " + port.toString() + " ok!", Toast.LENGTH_SHORT).show();
                        }

                    }


                    dialog.dismiss();
                    // An open connection to the same ip and port is kept as it is.
                    if (socket != null && !socket.isClosed() && socket.getPort() == Integer.parseInt(port)){
                        if (socket.getInetAddress().toString().equals("/" + ip)) {
                            return;
                        }}
                    // Reset before the new task so its receive buffer is read from offset 0.
                    lastWordLength = 0;
                    closesocket();

                    // closesocket above left the field null, so this task opens a fresh
                    // connection.
                    myClientTask = new MyClientTask(ip, Integer.parseInt(port));
                    myClientTask.execute();
                    chekifconnect();
                }


            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

        dialog.show();
    }

    //==========================================save ip and port===========================================================================

    private void saveipandport(String ip,String port) {
        // Writes ip and port to two private app files in the platform default charset;
        // MODE_PRIVATE replaces any earlier content, and a failure on one file is logged without
        // stopping the other.
        try {
            FileOutputStream saveipfile = openFileOutput("pcfileesp32_ip", Context.MODE_PRIVATE);

            saveipfile.write(ip.getBytes());
            saveipfile.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream saveportfile = openFileOutput("pcfileesp32_port", Context.MODE_PRIVATE);

            saveportfile.write(port.getBytes());
            saveportfile.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads ip and port from the two files saveipandport writes; a missing or unreadable file
     * throws an IOException that is logged, leaving that field as it was, which onCreate has just
     * set to empty.
     */
    private void readipandport(){
        File file = null;
        try {
            file = new File(Relayactivity.this.getFilesDir(), "pcfileesp32_ip");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String inputString;
            StringBuilder stringBuffer = new StringBuilder();
            // Lines are joined with no separator, so a value spread over several lines comes back
            // as one string.
            while ((inputString = bufferedReader.readLine()) != null) {

                stringBuffer.append(inputString);
            }

            ip = stringBuffer.toString();
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            file = new File(Relayactivity.this.getFilesDir(), "pcfileesp32_port");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String inputString;
            StringBuilder stringBuffer = new StringBuilder();
            while ((inputString = bufferedReader.readLine()) != null) {

                stringBuffer.append(inputString);
            }

            port = stringBuffer.toString();
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }



    }



    /**
     * Background connection and reader; each instance opens the shared socket if needed, then
     * blocks reading it until the stream ends or fails, and it must be started through execute.
     */
    class MyClientTask extends AsyncTask<Void, Void, Void> {

        String dstAddress;
        int dstPort;
        String response = "";

        /**
         * dstAddress and dstPort are stored, but doInBackground connects using the activity's ip
         * and port fields as they are when the task runs.
         */
        MyClientTask(String addr, int port) {
            dstAddress = addr;
            dstPort = port;
        }

        /**
         * Runs on a background thread, so the blocking connect and reads stay off the UI thread;
         * every view update is posted back through runOnUiThread.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Connects when there is no socket yet.
                if (socket == null) {
                    // The Socket constructor connects before returning, so if it throws the field
                    // stays null and chekifconnect later shows "Not connected".
                    socket = new Socket(ip, Integer.parseInt(port));
                    socket.setReuseAddress(true);
                    socket.setKeepAlive(true);
                }
                // Also covers a socket closed by another path, replacing it with a new connection.
                if(socket.isClosed()) {
                    socket = new Socket(ip, Integer.parseInt(port));
                    socket.setKeepAlive(true);
                }

                int b;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];

                InputStream reader = socket.getInputStream();
                mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                // read returns -1 only when the board closes the stream; closing the socket
                // locally makes it throw instead, and either way the loop ends.
                while ((b = reader.read(buffer)) != -1)
                {
                    byteArrayOutputStream.write(buffer, 0, b);
                    Log.i(TAG, "irthan data ..");

                    // only the part received since the last read
                    response = (byteArrayOutputStream.toString("ISO-8859-1")).substring(lastWordLength);

                    // For example, a first read of "00011" gives substring(0) = "00011" and sets
                    // the count to 5; a second read of "00010" makes the buffer "0001100010", so
                    // substring(5) yields "00010" and the count becomes 10.
                    lastWordLength = byteArrayOutputStream.toString("ISO-8859-1").length();


                     // ISO-8859-1 maps every byte to one character and back, so the offsets above
                     // match byte counts and this round trip restores the received bytes
                     // unchanged.
                     byte[] bytes = response.getBytes("ISO-8859-1");



                    // Views can only be changed on the UI thread; this Runnable captures the bytes
                    // of this one chunk.
                    Relayactivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The steps below end with viewserial showing the chunk trimmed and
                            // kol holding that same trimmed text, which the checks then compare
                            // with the status codes.
                            final TextView viewserial = findViewById(R.id.viewserial);
                            viewserial.setText("");
                            kol = "";
                            message = "";
                            // Decoded with the platform default charset.
                            message += new String(bytes);

                            kol = viewserial.getText().toString().trim();



                            viewserial.setText(kol + message);


                            kol = viewserial.getText().toString();
                            viewserial.setText(message.trim());

                            kol = viewserial.getText().toString().trim();


                            // A relay code is "00", the two-digit relay number and a state digit:
                            // ending 1 labels the button "Off" in red, ending 0 labels it "On" in
                            // black, so "00011" is relay 1 ending in 1; a chunk holding more than
                            // one code or part of one matches nothing and changes no label.
                            if (kol.equals("00011")){
                                relay1on.setText("Off");
                                relay1on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00010")){
                                relay1on.setText("On");
                                relay1on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00021")){
                                relay2on.setText("Off");
                                relay2on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00020")){
                                relay2on.setText("On");
                                relay2on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00031")){
                                relay3on.setText("Off");
                                relay3on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00030")){
                                relay3on.setText("On");
                                relay3on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00041")){
                                relay4on.setText("Off");
                                relay4on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00040")){
                                relay4on.setText("On");
                                relay4on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00051")){
                                relay5on.setText("Off");
                                relay5on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00050")){
                                relay5on.setText("On");
                                relay5on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00061")){
                                relay6on.setText("Off");
                                relay6on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00060")){
                                relay6on.setText("On");
                                relay6on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00071")){
                                relay7on.setText("Off");
                                relay7on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00070")){
                                relay7on.setText("On");
                                relay7on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00081")){
                                relay8on.setText("Off");
                                relay8on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00080")){
                                relay8on.setText("On");
                                relay8on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00091")){
                                relay9on.setText("Off");
                                relay9on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00090")){
                                relay9on.setText("On");
                                relay9on.setTextColor(Color.BLACK);
                            }
                            if (kol.equals("00101")){
                                relay10on.setText("Off");
                                relay10on.setTextColor(Color.RED);
                            }
                            if (kol.equals("00100")){
                                relay10on.setText("On");
                                relay10on.setTextColor(Color.BLACK);
                            }
                            //input34 35
                            if (kol.equals("10001")){
                                // Input codes are "1000" for the first input and "2000" for the
                                // second, followed by the state digit; 1 shows ON in red and 0
                                // shows OFF in white.
                                input1text.setText("GPIO 34 ON ");
                                input1text.setTextColor(Color.RED);
                            }
                            if (kol.equals("10000")){
                                input1text.setText("GPIO 34 OFF");
                                input1text.setTextColor(Color.WHITE);
                            }
                            if (kol.equals("20001")){
                                input2text.setText("GPIO 35 ON ");
                                input2text.setTextColor(Color.RED);
                            }
                            if (kol.equals("20000")){
                                input2text.setText("GPIO 35 OFF");
                                input2text.setTextColor(Color.WHITE);
                            }

                        }

                    });


                }


            } catch (UnknownHostException e) {
                // A failed connect or read ends the task; the error text goes into response and
                // the view labels are left as they were.
                e.printStackTrace();

                response = "UnknownHostException: " + e.toString();
            } catch (IOException e) {

                e.printStackTrace();

                response = "IOException: " + e.toString();
            } finally {
                // The socket is closed but not cleared, so afterwards the field holds a closed
                // socket, which senddata and reconect detect through isClosed.
                if (socket != null) {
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
}
