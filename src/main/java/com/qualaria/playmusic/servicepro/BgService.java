/*
 * Runs a background countdown for bound clients: on creation a Timer starts decrementing the
 * static countdown at a fixed rate, and each tick pushes the new value to every registered client
 * Messenger. Clients register and unregister by sending messages that carry their replyTo
 * Messenger through the binder returned by onBind. Ticks run on the Timer's thread while
 * registrations arrive through the handler, so the client list is copy-on-write to let the timer
 * iterate it while the handler adds or removes entries. The task cancels itself once the value
 * drops below zero.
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

import com.qualaria.playmusic.config.AppConstants;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class BgService extends Service
{
    /** keeps track of all current registered clients. */
    private List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();
    /** Current countdown value, decremented on every tick. */
    public static int countdown = AppConstants.COUNTDOWN_START;

    /**
     * One Timer per service instance; its background thread runs every tick until onDestroy
     * cancels it.
     */
    private Timer timer = new Timer();
    private int interval = 2;
    private int counter = 0;
    private static boolean running = false;
    private long startTime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to restart the service if it is killed; the start intent
        // itself is not read.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        setUp();

        startTime = System.currentTimeMillis();
        // First tick after TICK_DELAY ms, then every TICK_PERIOD ms; at a fixed rate, ticks that
        // ran late are run back to back to catch up.
        timer.scheduleAtFixedRate(new BgTimerTask(), AppConstants.TICK_DELAY, AppConstants.TICK_PERIOD);
        // Static, so isRunning can be checked without binding to the service.
        running = true;
    }

    private void setUp()
    {
    }

    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */

    private final Messenger messenger = new Messenger(new BgIncomingHandler());

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bound client gets the same messenger, so all client messages land in one
        // BgIncomingHandler.
        return messenger.getBinder();
    }
    /**
     * Handler of incoming messages from clients.
     */
    private class BgIncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1: //register client
                    // Registering the same replyTo twice adds it twice, so that client gets every
                    // tick twice, and one unregister removes only one copy.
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
        // The copy-on-write iterator walks a snapshot, so removing a dead client inside this loop
        // neither throws nor skips anyone.
        Iterator<Messenger> clientIterator = this.clients.iterator();

        while (clientIterator.hasNext())
        {
            Messenger client = clientIterator.next();
            try
            {
                // Each client gets two messages per tick: what 3 with the value in arg1, then what
                // 4 with the value wrapped as "ab" + value + "cd" under key "str1"; for example,
                // value 7 sends arg1 7 and "ab7cd".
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

    private class BgTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                // The decrement comes before the notify, so clients never see the start value; if
                // it started at 3, clients would receive 2, 1, 0 and -1, and then the task
                // cancels.
                countdown--;

                notifyClients(countdown);

                if (countdown < 0)
                {
                    // Cancelling the task stops further ticks, but the Timer thread stays alive
                    // and running stays true until onDestroy.
                    this.cancel();
                }
            }
            catch (Throwable t)
            { // catch everything so a failing tick is only logged
                Log.e("TimerTick", "Timer Tick Failed.", t);
            }
        }
    }

    public static boolean isRunning()
    {
        // True from onCreate until onDestroy of the latest instance, since the flag is shared by
        // all instances.
        return running;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(timer != null)
        {
            // Cancelling the Timer drops pending ticks and ends its thread; countdown keeps its
            // last value because it is static.
            timer.cancel();
        }

        Log.i("MyService", "Service Stopped.");
        running = false;
    }
}
