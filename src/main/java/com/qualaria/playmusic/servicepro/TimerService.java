/*
 * Runs a once-a-second countdown for bound clients: on creation a Timer starts decrementing the
 * static countdown immediately and pushes each new value to every client Messenger registered
 * through the bound messenger. Clients register with what 1 and unregister with what 2, passing
 * their replyTo, and what 3 stores arg1 as interval. The task never cancels itself, so starting
 * from 0 clients receive -1, -2, -3 and so on until onDestroy cancels the timer. The client list
 * is copy-on-write so the Timer thread can iterate it while the handler changes it.
 */
package com.qualaria.playmusic.servicepro;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimerService extends Service
{
    /** keeps track of all current registered clients. */
    private List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();
    /** Current countdown value, decremented on every tick. */
    public static int countdown = 0;

    /**
     * One Timer per service instance; its thread runs every tick until onDestroy.
     */
    private Timer timer = new Timer();
    private int interval = 1;
    private int counter = 0;
    private static boolean running = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to restart the service if it is killed; the start intent is
        // not read.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        setUp();

        // Zero delay runs the first tick at once, then every 1000 ms; at a fixed rate, late ticks
        // run back to back to catch up.
        timer.scheduleAtFixedRate(new TimerServiceTask(), 0, 1000);
            // Static, so isRunning can be checked without binding.
            running = true;
    }

    private void setUp()
    {
    }

    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */

    private final Messenger messenger = new Messenger(new TimerIncomingHandler());

    @Override
    public IBinder onBind(Intent intent)
    {
        // All bound clients share this messenger, so every message reaches the one
        // TimerIncomingHandler.
        return messenger.getBinder();
    }
    /**
     * Handler of incoming messages from clients.
     */
    private class TimerIncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1: //register client
                    // A duplicate registration adds the same replyTo twice, so it gets each tick
                    // twice until it is unregistered twice.
                    clients.add(msg.replyTo);
                    break;
                case 2: //unregister client
                    clients.remove(msg.replyTo);
                    break;
                case 3: //interval value
                    interval = msg.arg1;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void notifyClients(int value)
    {
        // Iterating a copy-on-write snapshot lets the catch below remove a dead client without
        // disturbing the loop.
        Iterator<Messenger> clientIterator = this.clients.iterator();

        while (clientIterator.hasNext())
        {
            Messenger client = clientIterator.next();
            try
            {
                // Two messages go to each client per tick: what 3 with the value in arg1, then
                // what 4 with "str1" set to "ab" + value + "cd"; for example, -5 sends arg1 -5 and
                // "ab-5cd".
                client.send(Message.obtain(null, 3, value, 0));

                Bundle bundle = new Bundle();
                bundle.putString("str1", "ab" + value + "cd");
                Message msg = Message.obtain(null, 4);
                msg.setData(bundle);

                client.send(msg);

            }
            catch (RemoteException e)
            {
                // Client is dead - the client has probably crashed w/o
                // unregister, so unregister the client
                clients.remove(client);
            }
        }
    }

    private class TimerServiceTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                // The decrement comes before the notify; because countdown is static, a service
                // recreated in the same process keeps counting down from where the last one
                // stopped.
                countdown--;
                notifyClients(countdown);
            }
            catch (Throwable t)
            { // catch everything so a failing tick is only logged
                Log.e("TimerTick", "Timer Tick Failed.", t);
            }
        }
    }

    public static boolean isRunning()
    {
        // Shared by all instances: true from onCreate until onDestroy of the latest one.
        return running;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(timer != null)
        {
            // Cancelling the Timer ends all ticks and its thread; countdown keeps its last value.
            timer.cancel();
        }

        Log.i("MyService", "Service Stopped.");
        running = false;
    }
}
