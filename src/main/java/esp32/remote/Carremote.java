/*
 * Remote-control screen that sends short text commands over one TCP socket to a device at a stored
 * ip and port. Each of the four arrow buttons sends an ON command when pressed and the matching
 * OFF command when released, through senddata, which writes to the shared socket field.
 * MyClientTask opens that socket off the main thread and then blocks reading until the connection
 * ends. onResume, reconect and the settings dialog each start such a task, and chekifconnect shows
 * the outcome three seconds later. The ip and port come from two private files read in onCreate,
 * are written back by saveipandport, and onPause closes the socket.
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
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class Carremote extends Activity {
    Boolean checkBoxState;
    ImageButton down;
    TextView exit;
    ImageButton left;
    AdView mAdView;
    /**
     * Set by MyClientTask to an auto-flushing writer over the socket's output; senddata writes
     * through its own DataOutputStream instead.
     */
    private PrintWriter mBufferOut;
    ImageView menu;
    MyClientTask myClientTask;
    ImageButton right;
    /**
     * Shared by the UI thread and the background task. Null means no connection has been made
     * since it was last cleared; senddata treats a closed socket the same as a null one.
     */
    private Socket socket;
    TextView tittle;
    ImageButton up;
    /**
     * Both stay empty until read from the files or typed into the settings dialog. The port is
     * kept as text and parsed with Integer.parseInt each time a task is built, so a non-numeric
     * port throws NumberFormatException there.
     */
    String ip = "";
    String port = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carremote);
        // Lifting all thread checks lets senddata do socket I/O on the main thread without a
        // NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.menu = findViewById(R.id.menu);
        this.up = findViewById(R.id.up);
        this.down = findViewById(R.id.down);
        this.left = findViewById(R.id.left);
        this.right = findViewById(R.id.right);
        this.exit = findViewById(R.id.back);
        this.tittle = findViewById(R.id.titlet);
        this.up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The pin stays on only while the button is held. Up sends GPIO23, down GPIO22,
                // left GPIO21 and right GPIO19.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Carremote.this.senddata("GPIO23ON");
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Carremote.this.senddata("GPIO23OFF");
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
                // Returning true claims the gesture; without it the view would not receive the
                // later ACTION_UP and the OFF command would never be sent.
                return true;
            }
        });
        // Same press and release pattern as the up button, with its own pin name.
        this.down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Carremote.this.senddata("GPIO22ON");
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Carremote.this.senddata("GPIO22OFF");
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
                return true;
            }
        });
        this.left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Carremote.this.senddata("GPIO21ON");
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Carremote.this.senddata("GPIO21OFF");
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
                return true;
            }
        });
        this.right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Carremote.this.senddata("GPIO19ON");
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Carremote.this.senddata("GPIO19OFF");
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
                return true;
            }
        });
        this.exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Carremote.this.finish();
            }
        });
        this.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Carremote.this.menudialog();
            }
        });
        // The ad is requested on every creation, independent of the connection state.
        this.mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mAdView.loadAd(adRequest);
        // Runs last in onCreate, and onResume runs after onCreate, so a saved ip and port are
        // already loaded when onResume decides whether to connect.
        readipandport();
    }

    /**
     * Writes the command as raw bytes in the platform default charset, with no newline or
     * separator, so commands arrive back to back, for example GPIO23ON followed directly by
     * GPIO23OFF.
     */
    void senddata(String textToSend) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // With no usable socket the command is dropped and only the title changes; nothing is
        // queued for later.
        if (this.socket == null || this.socket.isClosed()) {
            this.tittle.setText("Not connected");
            this.tittle.setTextColor(Color.RED);
            return;
        }
        if (this.socket != null) {
            if (this.socket.isClosed()) {
                new MyClientTask(this.ip, Integer.parseInt(this.port)).execute();
            }
            try {
                OutputStream os = this.socket.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                // The loop body runs once per call, so each touch event writes its command once.
                for (int i = 0; i < 1; i++) {
                    dos.write(textToSend.getBytes());
                    Log.i(TAG, "stelnw data ..");
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.tittle.setText("Not connected");
                this.tittle.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Builds a top-anchored menu with settings, reconnect, help and close entries; every entry
     * dismisses the menu after starting its action.
     */
    public void menudialog() {
        final Dialog dialog = new Dialog(this);
        // With both cancel flags false, the dialog closes only through its own buttons.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.menu);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        // Clearing FLAG_DIM_BEHIND leaves the activity behind undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Carremote.this.settingsdialog();
                dialog.dismiss();
            }
        });
        // The ip is checked here and again inside reconect, so an empty ip only shows a toast.
        dialog.findViewById(R.id.reconect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Carremote.this.ip == null || Carremote.this.ip.equals("")) {
                    Toast.makeText(Carremote.this.getApplicationContext(), "Please set ip and port", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    return;
                }
                Carremote.this.reconect();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Carremote.this.helpdialog();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts a new connection only when there is no open socket; with an open one it just reports
     * that the device is connected.
     */
    void reconect() {
        chekwifiname().trim();
        if (this.ip == null || this.ip.equals("")) {
            Toast.makeText(getApplicationContext(), "Please set ip and port", Toast.LENGTH_LONG).show();
            return;
        }
        // closesocket is followed by an explicit null so that the new task's doInBackground takes
        // its socket == null branch and builds a fresh socket.
        if (this.socket == null || this.socket.isClosed()) {
            closesocket();
            this.socket = null;
            // Cancels any earlier task before a new one is started.
            if (this.myClientTask != null) {
                this.myClientTask.cancel(true);
            }
            // The field is null, so the task connects in the background and then runs its read
            // loop; a board that is slow to answer does not hold up the screen.
            new MyClientTask(this.ip, Integer.parseInt(this.port)).execute();
            chekifconnect();
            return;
        }
        this.tittle.setText("ESP  connected");
        this.tittle.setTextColor(Color.BLUE);
        Toast.makeText(getApplicationContext(), "is already connected", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a waiting message, then after 3000 ms on the main looper judges the result only by
     * whether the socket field is non-null. A failed Socket constructor leaves the field null, so
     * the title becomes Not connected; a socket that was created counts as Connected.
     */
    void chekifconnect() {
        this.tittle.setText("Please wait...");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Carremote.this.socket != null) {
                    Carremote.this.tittle.setText("Connected");
                    Carremote.this.tittle.setTextColor(Color.BLUE);
                }
                if (Carremote.this.socket == null) {
                    Carremote.this.tittle.setText("Not connected");
                    Carremote.this.tittle.setTextColor(Color.RED);
                }
            }
        }, 3000L);
    }

    /**
     * Help dialog with a single close button; like the other dialogs it cannot be dismissed by
     * back or an outside touch.
     */
    public void helpdialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.helpdialog3);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the SSID only once the supplicant state is COMPLETED, that is, the device is
     * associated with a network; in every other state it returns an empty string.
     */
    String chekwifiname() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            String ssid = info.getSSID();
            return ssid;
        }
        return "";
    }

    /**
     * Closes the output stream wrapper and then the socket, ignoring any IOException. The second
     * try runs even if the first one failed, and the field is set to null only when its close call
     * succeeds.
     */
    void closesocket() {
        if (this.socket != null) {
            try {
                OutputStream os = this.socket.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.close();
                this.socket.close();
            } catch (IOException e) {
            }
            try {
                this.socket.close();
                this.socket = null;
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Clears the field without closing it, then starts a task only when an ip is known. On a first
     * launch with no saved ip no task starts, and chekifconnect later shows Not connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            this.socket = null;
        } catch (Exception e) {
        }
        if (this.ip != null && !this.ip.equals("")) {
            new MyClientTask(this.ip, Integer.parseInt(this.port)).execute();
        }
        chekifconnect();
    }

    /**
     * Releases the connection while the screen is in the background. Closing the socket makes the
     * background read end, so that task's finally block runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.socket != null) {
            try {
                OutputStream os = this.socket.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.close();
                this.socket.close();
            } catch (IOException e) {
            }
            try {
                this.socket.close();
                this.socket = null;
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Reads each file whole, joining its lines with no separator. A missing file, as on a first
     * run, throws FileNotFoundException, which is an IOException, so the value stays an empty
     * string.
     */
    private void readipandport() {
        try {
            File f = new File(getFilesDir(), "pcfileesp32_ip");
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            StringBuffer buffer = new StringBuffer();
            while (true) {
                String line = in.readLine();
                if (line != null) {
                    buffer.append(line);
                } else {
                    this.ip = buffer.toString();
                    in.close();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The port file is read in its own try, so a failure on the ip file does not stop the port
        // from loading.
        try {
            File s = new File(getFilesDir(), "pcfileesp32_port");
            BufferedReader ins = new BufferedReader(new InputStreamReader(new FileInputStream(s)));
            StringBuffer sbuffer = new StringBuffer();
            while (true) {
                String sline = ins.readLine();
                if (sline != null) {
                    sbuffer.append(sline);
                } else {
                    this.port = sbuffer.toString();
                    ins.close();
                    return;
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Settings dialog whose search button takes the typed ip and port, optionally saves them, and
     * reconnects when the target differs from the open connection.
     */
    public void settingsdialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ipandportsettings);
        final EditText getip = dialog.findViewById(R.id.ip);
        final EditText getport = dialog.findViewById(R.id.port);
        final CheckBox chekbox = dialog.findViewById(R.id.rememberme);
        dialog.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Carremote.this.ip = getip.getText().toString().trim();
                Carremote.this.port = getport.getText().toString().trim();
                // Stored in the field so that the save step below depends only on this box once
                // both fields are filled.
                Carremote.this.checkBoxState = chekbox.isChecked();
                if (Carremote.this.ip.equals("") || Carremote.this.port.equals("")) {
                    Toast.makeText(Carremote.this.getApplicationContext(), "please write in all fields", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Ports 80 and 8080 only trigger a warning; they are still accepted.
                if (Carremote.this.port.equals("80") || Carremote.this.port.equals("8080")) {
                    Toast.makeText(Carremote.this.getApplicationContext(), "if port is 80 or 8080 there might be a delay", Toast.LENGTH_SHORT).show();
                }
                if (!Carremote.this.ip.equals("") && !Carremote.this.port.equals("") && Carremote.this.checkBoxState) {
                    Carremote.this.saveipandport(Carremote.this.ip, Carremote.this.port);
                    Toast.makeText(Carremote.this.getApplicationContext(), "save ip " + Carremote.this.ip.toString() + " ok!", Toast.LENGTH_SHORT).show();
                    Toast.makeText(Carremote.this.getApplicationContext(), "save port " + Carremote.this.port.toString() + " ok!", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes before the connection check, so it is gone even when the
                // existing socket is kept.
                dialog.dismiss();
                // An open connection to the same ip and port is kept as it is.
                if (Carremote.this.socket != null && !Carremote.this.socket.isClosed()
                        && Carremote.this.socket.getPort() == Integer.parseInt(Carremote.this.port)
                        && Carremote.this.socket.getInetAddress().toString().equals("/" + Carremote.this.ip)) {
                    return;
                }
                // The old socket is closed and nulled first, so the new task builds a fresh socket
                // to the new target, and chekifconnect reports on it after three seconds.
                Carremote.this.closesocket();
                new MyClientTask(Carremote.this.ip, Integer.parseInt(Carremote.this.port)).execute();
                Carremote.this.chekifconnect();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each file is written in its own try, so a failure on the ip file still lets the port be
     * saved.
     */
    private void saveipandport(String ip, String port) {
        try {
            // MODE_PRIVATE replaces any earlier file. No newline is written, which matches how
            // readipandport rebuilds the value.
            FileOutputStream out = openFileOutput("pcfileesp32_ip", Context.MODE_PRIVATE);
            out.write(ip.getBytes());
            out.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            FileOutputStream outs = openFileOutput("pcfileesp32_port", Context.MODE_PRIVATE);
            outs.write(port.getBytes());
            outs.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Connects and then reads on a background thread. The constructor stores an address and port,
     * but doInBackground connects with the activity's ip and port fields as they are when it runs.
     */
    class MyClientTask extends AsyncTask<Void, Void, Void> {
        String dstAddress;
        int dstPort;
        String response = "";

        MyClientTask(String addr, int port) {
            this.dstAddress = addr;
            this.dstPort = port;
        }

        // Opens the connection if needed and reads until the device closes it
        @Override
        protected Void doInBackground(Void... arg0) {
            int bytesRead;
            try {
                // new Socket blocks until it is connected or fails; the field is assigned only on
                // success, so a failure leaves it null for chekifconnect.
                if (Carremote.this.socket == null) {
                    Carremote.this.socket = new Socket(Carremote.this.ip, Integer.parseInt(Carremote.this.port));
                    Carremote.this.socket.setReuseAddress(true);
                    Carremote.this.socket.setKeepAlive(true);
                }
                // A closed socket is replaced with a new one that has keep-alive set but not
                // address reuse.
                if (Carremote.this.socket.isClosed()) {
                    Carremote.this.socket = new Socket(Carremote.this.ip, Integer.parseInt(Carremote.this.port));
                    Carremote.this.socket.setKeepAlive(true);
                }
                // Received bytes are collected here, up to 1024 per read.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                InputStream inputStream = Carremote.this.socket.getInputStream();
                Carremote.this.mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(Carremote.this.socket.getOutputStream())), true);
                while (true) {
                    // read blocks until data arrives. It returns -1 when the device closes its
                    // end, which ends the loop; a close from this side instead makes it throw an
                    // IOException, caught below.
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                    Log.i(TAG, "irthan data ..");
                    Carremote.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } catch (UnknownHostException e2) {
                e2.printStackTrace();
                // The exception text is kept in response; the method still returns null.
                this.response = "UnknownHostException: " + e2.toString();
            } catch (IOException e) {
                e.printStackTrace();
                this.response = "IOException: " + e.toString();
            } finally {
                // Closes whatever socket the field holds when the task ends but leaves the field
                // set, so senddata then sees a closed socket and reports Not connected.
                if (Carremote.this.socket != null) {
                    try {
                        Carremote.this.socket.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
