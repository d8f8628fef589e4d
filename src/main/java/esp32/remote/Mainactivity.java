/*
 * Serves as the app's home screen. Three of its buttons open other screens, and a fourth offers to
 * email a microcontroller sketch as plain text after a rewarded ad has been watched. A rewarded ad
 * is requested during creation and kept in mRewardedAd until it is shown. Showing an ad clears
 * that field and starts the next load. The email path runs from the code button to a confirmation
 * dialog, then through showrewarvideo to the reward callback, then to mailforsoftware, which hands
 * the message to an email app chosen by the user.
 */
package esp32.remote;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class Mainactivity extends Activity {
    /**
     * Plain TextViews used as tap targets. They are bound in onCreate and are null until then.
     */
    TextView ioremotebutton, carremote, seecodebuttobn, uartbridge, help;
    /**
     * Holds the most recently loaded ad, or null when none is ready. Only the load callback sets
     * it. Both a shown ad and a failed load reset it to null.
     */
    private RewardedAd mRewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below. Otherwise each lookup
        // returns null and the setOnClickListener calls throw.
        setContentView(R.layout.maiactivity);
        ioremotebutton = findViewById(R.id.ioremotebutton);
        carremote = findViewById(R.id.carremote);
        seecodebuttobn = findViewById(R.id.seecodebuttobn);
        uartbridge = findViewById(R.id.uartbridge);
        help = findViewById(R.id.help);
        // Each of these buttons starts another activity with an explicit intent. That activity is
        // pushed above this one, so Back returns here.
        ioremotebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Mainactivity.this, Relayactivity.class);
                startActivity(intent);
            }
        });
        carremote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mainactivity.this, Carremote.class);
                startActivity(intent);
            }
        });
        uartbridge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mainactivity.this, Sendandreceivedata.class);
                startActivity(intent);
            }
        });


        // The code button does not send mail directly. It opens a dialog, and only that dialog's
        // OK button leads on to the ad and then to the email.
        seecodebuttobn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                esp32codedialog();

            }
        });
        // Loading starts now because the load is asynchronous and finishes later through its
        // callback. Starting early gives the ad time to arrive before the user reaches the
        // dialog's OK button.
        loadrewardvideo();

    }

    /**
     * Builds and shows a modal, untitled dialog whose only exits are its two buttons. OK leads on
     * to the ad, and close simply dismisses the dialog.
     */
    void esp32codedialog()
    {
        final Dialog dialog=new Dialog(Mainactivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the next line, this makes Back and taps outside the dialog do nothing. The
        // user has to choose OK or close.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.esp32codedialog);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an ad is ready, it opens as a full-screen view over this activity. If none is
                // ready, a short toast is shown instead. Either way the dialog is dismissed right
                // afterwards.
                showrewarvideo();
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
     * Shows the loaded ad if there is one. The email is sent only from the reward callback, so
     * leaving the ad before the reward is earned sends nothing. For example, if the user taps OK
     * before the first load completes, mRewardedAd is still null. The user gets "please try again"
     * and a new load is started for the next attempt.
     */
    void showrewarvideo() {
        if (mRewardedAd != null) {
            Activity activityContext = Mainactivity.this;
            // The listener runs only when the ad reports that the reward was earned. That is the
            // single place where mailforsoftware is called.
            mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    Toast.makeText(getApplicationContext(), "Send the code to your email", Toast.LENGTH_LONG).show();
                    mailforsoftware();
                }
            });
            // An ad shows only once, whether or not the reward was earned, so it is dropped and
            // another load begins so a later request has an ad to show.
            mRewardedAd = null;
            loadrewardvideo();
        } else {
            Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_SHORT).show();
            // Starts another load so that a later tap can find an ad. If several loads are
            // outstanding, each one that succeeds overwrites mRewardedAd in turn.
            loadrewardvideo();
        }
    }
    /**
     * Requests one rewarded ad and returns immediately. The result reaches mRewardedAd only
     * through the callback below, so the field stays unchanged until that callback runs.
     */
    void loadrewardvideo()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        // Clearing the field on failure makes showrewarvideo treat the ad as not
                        // ready. It then retries instead of showing an ad.
                        mRewardedAd = null;
                    }
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // Replaces whatever ad was held before. The ad stays here until
                        // showrewarvideo shows it and clears the field.
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                    }
                });
    }
    /**
     * Builds an ACTION_SEND intent that carries the sketch as the message body and hands it to an
     * app the user picks. Nothing is returned, and failure is reported only as a toast.
     */
    void mailforsoftware()
    {
        // EXTRA_EMAIL expects an array of address strings, even when there is only one recipient.
        String[] address={"put here your email"};
        Intent intent=new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages, rather
        // than every app that accepts text.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,address);
        intent.putExtra(Intent.EXTRA_SUBJECT,"Esp software");
        // The body is a complete sketch for an ESP32. It starts a soft access point with a TCP
        // server on port 80 and drives ten output pins from text commands. A command is matched
        // only when an entire received chunk equals it. For example, "GPIO23ON" sets pin 23 HIGH
        // and replies "00011", while "GPIO23OFF" sets it LOW and replies "00010". Pins 34 and 35
        // are read as inputs. A change in their state sends "10001"/"10000" or "20001"/"20000",
        // and the diakbut flags ensure each state is sent only once per change.
        intent.putExtra(Intent.EXTRA_TEXT,
                "#include <WiFi.h>\n" +
                        "#define UART_BAUD 9600\n" +
                        "#define packTimeout 5 \n" +
                        "#define bufferSize 100\n" +
                        "#define MODE_AP \n" +
                        "#define PROTOCOL_TCP\n" +
                        "#define LED 2 \n" +
                        "#include <WiFiUdp.h>\n" +
                        "const byte MaxByteArraySize = 50;\n" +
                        "const int buttonpin34=34;\n" +
                        "const int buttonpin35=35;\n" +
                        "int button34state=0;\n" +
                        "int button35state=0;\n" +
                        "int diakbut34=0;\n" +
                        "int diakbut35=0;\n" +
                        "#ifdef MODE_AP\n" +
                        "const char *ssid = \"ESP\";  \n" +
                        "const char *pw = \"\"; \n" +
                        "IPAddress ip(192, 168, 4, 1); \n" +
                        "IPAddress netmask(255, 255, 255, 0);\n" +
                        "const int port = 80; // and this port\n" +
                        "#endif\n" +
                        "#ifdef PROTOCOL_TCP\n" +
                        "#include <WiFiClient.h>\n" +
                        "WiFiServer server(port);\n" +
                        "WiFiClient client;\n" +
                        "#endif\n" +
                        "String data1;\n" +
                        "uint8_t buf1[bufferSize];\n" +
                        "uint16_t i1=0;\n" +
                        "uint8_t buf2[bufferSize];\n" +
                        "uint16_t i2=0;\n" +
                        "uint8_t wifi=0; \n" +
                        "void setup() {\n" +
                        "   pinMode(23, OUTPUT);\n" +
                        "   pinMode(22, OUTPUT);\n" +
                        "   pinMode(21, OUTPUT);\n" +
                        "   pinMode(19, OUTPUT);\n" +
                        "   pinMode(18, OUTPUT);\n" +
                        "   pinMode(17, OUTPUT);\n" +
                        "   pinMode(16, OUTPUT);\n" +
                        "   pinMode(15, OUTPUT);\n" +
                        "   pinMode(14, OUTPUT);\n" +
                        "   pinMode(13, OUTPUT);\n" +
                        "   pinMode(buttonpin34,INPUT_PULLUP);\n" +
                        "   pinMode(buttonpin35,INPUT_PULLUP);\n" +
                        "   Serial.begin(UART_BAUD);\n" +
                        "   delay(100);\n" +
                        "  pinMode(LED, OUTPUT); \n" +
                        "  WiFi.mode(WIFI_AP);\n" +
                        "  WiFi.softAPConfig(ip, ip, netmask);  \n" +
                        "  WiFi.softAP(ssid, pw); \n" +
                        "  Serial.println(\"Starting TCP Server\");\n" +
                        "  server.begin();  \n" +
                        "}\n" +
                        "void loop() {\n" +
                        "button34state=digitalRead(buttonpin34);\n" +
                        "button35state=digitalRead(buttonpin35);\n" +
                        "if(button34state==LOW && diakbut34==1)\n" +
                        "{\n" +
                        "  client.write(\"10000\");\n" +
                        "  diakbut34=0;\n" +
                        "  delay(90);\n" +
                        "  }\n" +
                        "\n" +
                        "if(button34state==HIGH && diakbut34==0)\n" +
                        "{\n" +
                        "  client.write(\"10001\");\n" +
                        "    diakbut34=1;\n" +
                        "    delay(90);\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "if(button35state==LOW && diakbut35==1)\n" +
                        "{\n" +
                        "  client.write(\"20000\");\n" +
                        "  diakbut35=0;\n" +
                        "  delay(90);\n" +
                        "  }\n" +
                        "\n" +
                        "if(button35state==HIGH && diakbut35==0)\n" +
                        "{\n" +
                        "  client.write(\"20001\");\n" +
                        "    diakbut35=1;\n" +
                        "    delay(90);\n" +
                        "}\n" +
                        "wificonnection();\n" +
                        "}\n" +
                        "void wificonnection()\n" +
                        "{\n" +
                        "if(!client.connected()) { \n" +
                        "client = server.available(); \n" +
                        "return;\n" +
                        "}\n" +
                        "if(client.available()) {\n" +
                        "while(client.available()) {\n" +
                        "buf1[i1] = (uint8_t)client.read(); \n" +
                        "if(i1<bufferSize-1) i1++;\n" +
                        "}\n" +
                        "for (uint16_t i = 0; i < i1; i++) {  \n" +
                        "char data2=char(buf1[i]);\n" +
                        "data1=String(data1+data2);\n" +
                        "}\n" +
                        "Serial.print(data1); \n" +
                        "\n" +
                        "if (data1==\"GPIO23ON\")\n" +
                        "{digitalWrite(23, HIGH);\n" +
                        "client.write(\"00011\");}\n" +
                        "if (data1==\"GPIO23OFF\")\n" +
                        "{digitalWrite(23, LOW);\n" +
                        "client.write(\"00010\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO22ON\")\n" +
                        "{digitalWrite(22, HIGH);\n" +
                        "client.write(\"00021\");}\n" +
                        "if (data1==\"GPIO22OFF\")\n" +
                        "{digitalWrite(22, LOW);\n" +
                        "client.write(\"00020\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO21ON\")\n" +
                        "{digitalWrite(21, HIGH);\n" +
                        "client.write(\"00031\");}\n" +
                        "if (data1==\"GPIO21OFF\")\n" +
                        "{digitalWrite(21, LOW);\n" +
                        "client.write(\"00030\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO19ON\")\n" +
                        "{digitalWrite(19, HIGH);\n" +
                        "client.write(\"00041\");}\n" +
                        "if (data1==\"GPIO19OFF\")\n" +
                        "{digitalWrite(19, LOW);\n" +
                        "client.write(\"00040\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO18ON\")\n" +
                        "{digitalWrite(18, HIGH);\n" +
                        "client.write(\"00051\");}\n" +
                        "if (data1==\"GPIO18OFF\")\n" +
                        "{digitalWrite(18, LOW);\n" +
                        "client.write(\"00050\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO17ON\")\n" +
                        "{digitalWrite(17, HIGH);\n" +
                        "client.write(\"00061\");}\n" +
                        "if (data1==\"GPIO17OFF\")\n" +
                        "{digitalWrite(17, LOW);\n" +
                        "client.write(\"00060\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO16ON\")\n" +
                        "{digitalWrite(16, HIGH);\n" +
                        "client.write(\"00071\");}\n" +
                        "if (data1==\"GPIO16OFF\")\n" +
                        "{digitalWrite(16, LOW);\n" +
                        "client.write(\"00070\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO15ON\")\n" +
                        "{digitalWrite(15, HIGH);\n" +
                        "client.write(\"00081\");}\n" +
                        "if (data1==\"GPIO15OFF\")\n" +
                        "{digitalWrite(15, LOW);\n" +
                        "client.write(\"00080\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO14ON\")\n" +
                        "{digitalWrite(14, HIGH);\n" +
                        "client.write(\"00091\");}\n" +
                        "if (data1==\"GPIO14OFF\")\n" +
                        "{digitalWrite(14, LOW);\n" +
                        "client.write(\"00090\");}\n" +
                        "\n" +
                        "if (data1==\"GPIO13ON\")\n" +
                        "{digitalWrite(13, HIGH);\n" +
                        "client.write(\"00101\");}\n" +
                        "if (data1==\"GPIO13OFF\")\n" +
                        "{digitalWrite(13, LOW);\n" +
                        "client.write(\"00100\");}\n" +
                        "\n" +
                        "delay(30);\n" +
                        "  i1 = 0;\n" +
                        "  data1=\"\";\n" +
                        "  }\n" +
                        "if(Serial.available()) {   \n" +
                        " while(1) {\n" +
                        " if(Serial.available()) {\n" +
                        " buf2[i2] = (char)Serial.read(); \n" +
                        " if(i2<bufferSize-1) i2++;\n" +
                        " } else {\n" +
                        " delay(packTimeout);\n" +
                        " if(!Serial.available()) {\n" +  // really no more chars
                        " break;\n" +
                        "  }}}\n" +
                        " client.write((char*)buf2, i2);\n" +
                        " i2 = 0;}}");
        // createChooser makes the picker appear every time, even if a default email app has been
        // set. If no installed app can handle the intent, startActivity throws
        // ActivityNotFoundException, which is caught below.
        try {
            startActivity(Intent.createChooser(intent,"Send mail..."));
        }catch (ActivityNotFoundException a)
        {
            // The activity itself serves as the toast context here. The other toasts in this class
            // use the application context.
            Toast.makeText(Mainactivity.this,"There are no email clients installed.Install an email program",Toast.LENGTH_SHORT).show();
        }


    }
}
