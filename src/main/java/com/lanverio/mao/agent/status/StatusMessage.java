/*
 * Holds one agent status message: its type, agent status, session state, two accumulated bit sets
 * and an Intent that stores every typed value as an extra keyed by the DataKey constant's name.
 * The put methods write extras, and the AgentContext getters read them back, falling back to the
 * given default, or to false or 0f, when a key is absent. The constructor records the type name
 * under DataKey.TYPE_STRING, so every message carries it from the start.
 */
package com.lanverio.mao.agent.status;

import android.content.Intent;

import com.lanverio.mao.agent.aat.server.SessionState;
import com.lanverio.mao.log.DebugReporter;

import java.io.Serializable;

public final class StatusMessage implements AgentContext
{
   /**
    * Backing store for all keyed values; setIntent replaces it wholesale, so values put before the
    * swap are no longer visible through the getters.
    */
   private Intent intent;
   
   /**
    * The agent state
    */
   private AgentStatus state;
   
   private SessionState connection;
   
   /**
    * Both only grow: addFlags and addMask OR bits in and nothing here clears them; getCount
    * returns flags and getCode returns mask.
    */
   private int flags;
   private int mask;
   
   private MessageType kind;
   
   public StatusMessage(MessageType kind)
   {
      this.intent = new Intent();
      this.state = AgentStatus.UNDEFINED;
      this.connection = SessionState.UNDEFINED;
      this.kind = kind;
      putString(DataKey.TYPE_STRING, kind.name());
   }

   @Override
   public final String toString()
   {
      StringBuilder builder = new StringBuilder();
      builder.append('[');
      builder.append(flags);
      builder.append(',');
      builder.append(mask);
      builder.append(',');
      builder.append(kind);
      builder.append(',');
      builder.append(state);
      builder.append(',');
      builder.append(connection);
      builder.append(',');
      builder.append(intent);
      return builder.toString();
   }

   @Override
   public final int getCount()
   {
      return this.flags;
   }

   public final void addFlags(int flag)
   {
      this.flags |= flag;
   }

   @Override
   public final boolean isRunning()
   {
      // Tests bit 0x200 of flags; for example, flags 0x201 gives 0x201 & 0x200 = 0x200, so true,
      // while flags 0x001 gives 0, so false.
      return (this.flags & 0x200) != 0;
   }

   @Override
   public final int getCode()
   {
      return this.mask;
   }

   public final void addMask(int bits)
   {
      this.mask |= bits;
   }

   @Override
   public final boolean hasFlag(int flag)
   {
      // Checks the given flag against mask, not against flags.
      return BitFlags.isBitSet(this.mask, flag);
   }

   @Override
   public final MessageType getType()
   {
      return this.kind;
   }

   @Override
   public final Intent getIntent()
   {
      return this.intent;
   }
   
   public final void setIntent(Intent intent)
   {
      this.intent = intent;
   }
   
   @Override
   public final AgentStatus getStatus()
   {
      return this.state;
   }

   @Override
   public final boolean hasValue(DataKey key)
   {
      // Stays false if the lookup throws ArrayIndexOutOfBoundsException, which is reported along
      // with this message's toString and the key name instead of being rethrown.
      boolean result = false;
      try
      {
         result = this.intent.hasExtra(key.name());
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
         DebugReporter.report(e + "::" + toString() + " ,name = " + key.name());
      }
      
      return result;
   }

   @Override
   public final boolean getBoolean(DataKey key)
   {
      return this.intent.getBooleanExtra(key.name(), false);
   }

   public final void putBoolean(DataKey key, boolean value)
   {
      this.intent.putExtra(key.name(), value);
   }
    
    @Override
    public final int getInt(DataKey key, int defaultValue)
    {
       return this.intent.getIntExtra(key.name(), defaultValue);
    }

    public final void putInt(DataKey key, int value)
    {
       this.intent.putExtra(key.name(), value);
    }

    @Override
    public final long getLong(DataKey key, long defaultValue)
    {
       return this.intent.getLongExtra(key.name(), defaultValue);
    }

    public final void putLong(DataKey key, long value)
    {
       this.intent.putExtra(key.name(), value);
    }
    
    @Override
    public final double getDouble(DataKey key, double defaultValue)
    {
       return this.intent.getDoubleExtra(key.name(), defaultValue);
    }

    @Override
    public final float getFloat(DataKey key)
    {
       return this.intent.getFloatExtra(key.name(), 0f);
    }

    public final void putFloat(DataKey key, float value)
    {
       this.intent.putExtra(key.name(), value);
    }
    
    @Override
    public final String getString(DataKey key)
    {
       return this.intent.getStringExtra(key.name()); 
    }

    public final void putString(DataKey key, String value)
    {
       // Stores a fresh copy of a non-null string and passes null through as a null extra.
       this.intent.putExtra(key.name(), (value == null) ? null : new String(value));
    }
    
    @Override
    public final Serializable getSerializable(DataKey key)
    {
       return this.intent.getSerializableExtra(key.name());
    }
    
    public final void putSerializable(DataKey key, Serializable value)
    {
       this.intent.putExtra(key.name(), value);
    }
}
