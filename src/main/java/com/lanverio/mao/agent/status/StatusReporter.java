/*
 * Fans agent updates out to registered listeners, each filtered by a bit mask. When enabled is
 * true, start and stop3 run the inherited handler lifecycle, and onUpdate queues a CODE_NOTIFY
 * message whose arg1, arg2 and obj carry flags, mask and context; onMessage unpacks that message
 * and delivers it later. Otherwise onUpdate notifies listeners at once on the caller's thread. One
 * lock guards the listener list for adding, clearing and notifying.
 */
package com.lanverio.mao.agent.status;

import android.os.Message;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.WatchdogHandler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.device.Marker;
import com.lanverio.mao.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/****************************************************************************
 * The status handler
 *
 */
public final class StatusReporter
        extends WatchdogHandler
        implements AgentUpdateListener
{
    /**
     * Set once from AgentConfig.isDisabledFeature(), and for every instance chooses between queued
     * and direct delivery.
     */
    private static final boolean enabled = AgentConfig.isDisabledFeature();
    
    /**
     * The hex hash code tells apart log lines from different instances.
     */
    private final String tag = "StatusReporter@" + Integer.toHexString(hashCode());
    
    private static final int CODE_NOTIFY = 1;
    
    private AgentController controller;
    
    private Object lock;
    private List listeners;
    
    public StatusReporter(Marker marker, TaskScheduler timer)
    {
        super("StatusReporter", timer);
        
        this.lock = new Object();
        this.listeners = new ArrayList();
        
        this.controller = new AgentController(marker);
    }

    @Override
    public final void start()
    {
        if (enabled)
        {
            super.start();
        }
    }

    @Override
    public final void stop3()
    {
        synchronized (this.lock)
        {
            // Clearing runs first and regardless of enabled, so messages still queued reach no
            // listener unless addListener is called again.
            this.listeners.clear();
        }
        
        AgentController controller = this.controller;
        AgentConfig.trace();
        
        if (enabled)
        {
            super.stop3();
        }
    }
    
    public final void addListener(AgentEventListener listener, int mask)
    {
        // Null listeners are ignored; a listener added twice is held twice and notified twice.
        if (listener != null)
        {
            synchronized (this.lock)
            {
                this.listeners.add(new ListenerHolder(listener, mask));
            }
        }
    }
    
    @Override
    public final void onUpdate(final AgentContext context, final int flags, final int mask)
    {
        if (enabled)
        {
            this.messageQueue.sendMessage(Message.obtain(null, CODE_NOTIFY, flags, mask, context));
        }
        else
        {
            notifyListeners(context, flags, mask);
        }
    }

    @Override
    public final void onMessage(Message message)
    {
        try
        {
            // keeps the checked catch clauses below valid
            if (false)
            {
                throw (FileNotFoundException) null;
            }
            // Any other what value is ignored.
            switch (message.what)
            {
                case CODE_NOTIFY :
                {
                    notifyListeners((AgentContext) message.obj, message.arg1, message.arg2);
                    AgentConfig.trace();
                }
                break;
            }
        }
        catch (FileNotFoundException e)
        {
            Logger.logError("PROJX", this.tag, e.toString());
        }
        catch (IOException e)
        {
            Logger.logError("PROJX", this.tag, e.toString());
        }
    }
    
    private void notifyListeners(AgentContext context, final int flags, final int mask)
    {
        synchronized (this.lock)
        {
            ListenerHolder holder;
            for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();)
            {
                holder = (ListenerHolder) iterator.next();
                // A holder matches when BitFlags.isBitSet accepts its registered mask against the
                // event mask; the context must be a StatusMessage, because flags and mask are ORed
                // into it before each matching listener sees it.
                if (holder != null && holder.listener != null && BitFlags.isBitSet(holder.index, mask))
                {
                    ((StatusMessage)context).addFlags(flags);
                    ((StatusMessage)context).addMask(mask);
                    
                    // onEvent runs with the lock held, so addListener and stop3 on other threads
                    // wait until every listener has returned.
                    holder.listener.onEvent(context);
                }
            }
        }
    }

}
