/*
 * Shows the splash layout, then waits on a background thread until 2000 ms have been counted in
 * steps of AppConfig.splashStep. After that it opens ActivityMain and finishes this screen.
 */
package com.Torvinix.fakecalling;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AcitvitySplash extends AppCompatActivity {
    protected boolean splashRunning = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_splash);  
        startSplashTimer(); 
    } 

    public void startSplashTimer() { 
        Thread timer = new Thread() { 
            public void run () { 

                try { 
                    int progress = 0; 
                    // Progress counts only while splashRunning is true. With a step of 250, for
                    // example, it takes 8 sleeps to reach 2000.
                    while(splashRunning && progress < 2000) { 
                        sleep(AppConfig.splashStep); 
                        if(splashRunning) { 
                            progress += AppConfig.splashStep; 
                        } 
                    } 
                } 
                catch(InterruptedException e) { 
                    // Interrupted: go on to the main screen
                } 
                // This runs on the timer thread, after the wait ends or after an interrupt.
                startActivity(new Intent(getApplicationContext(), ActivityMain.class)); 
                finish(); 
            } 
        }; 
        timer.start();
    }
}
