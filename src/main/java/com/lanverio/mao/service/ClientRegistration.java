/*
 * Captures one client's registration from an incoming Message: the reply Messenger comes from
 * msg.replyTo, and the client details come from the extras of the Intent carried in msg.obj, keyed
 * by the Types.Extra enum names. MessengerRegistry keeps these records and matches them on
 * replyTo, timestamp, package and service type.
 */
package com.lanverio.mao.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.Messenger;

import com.lanverio.agent.sdk.Types;

final class ClientRegistration {
	final MessengerRegistry registry;
	Messenger replyTo;
	Intent intent;
	long timestamp;
	String sdkVersion;
	PackageInfo packageInfo;
	Types.ServiceType serviceType;
	Types.MediaType mediaType;
	boolean serviceBinder;
	
	public ClientRegistration(MessengerRegistry registry, Message msg) {
		this.registry = registry;
		this.replyTo = msg.replyTo;
		// msg.obj must be an Intent: any other object fails the cast, and a null obj makes the
		// next line throw.
		this.intent = (Intent) msg.obj;
		this.timestamp = this.intent.getLongExtra(Types.Extra.AGENT_TIMESTAMP.name(), 0);
		this.sdkVersion = this.intent.getStringExtra(Types.Extra.AGENT_SDKVERSION.name());
		this.packageInfo = (PackageInfo) this.intent.getParcelableExtra(Types.Extra.AGENT_PACKAGE_INFO.name());
		this.serviceType = (Types.ServiceType) this.intent.getSerializableExtra(Types.Extra.AGENT_SERVICE_TYPE.name());
		this.mediaType = (Types.MediaType) this.intent.getSerializableExtra(Types.Extra.AGENT_MEDIA_TYPE.name());
		this.serviceBinder = this.intent.getBooleanExtra(Types.Extra.AGENT_SERVICE_BINDER.name(), false);
	}
	
	@Override
	public String toString() {
		// A registration without package info still prints, with null placeholders for the package
		// name, version name and version code.
		if (packageInfo != null) {
			return "maoapi: " + serviceType + (serviceBinder ? "[SERVICE]" : "") + " " + mediaType + " " + packageInfo.packageName + "/" + packageInfo.versionName + "/" + packageInfo.versionCode + "/" + sdkVersion + " " + this.timestamp + " " + this.replyTo;
		}
		return "maoapi: " + serviceType + (serviceBinder ? "[SERVICE]" : "") + " " + mediaType + " " + "null/null/null/" + sdkVersion + " " + this.timestamp + " " + this.replyTo;
	}
}
