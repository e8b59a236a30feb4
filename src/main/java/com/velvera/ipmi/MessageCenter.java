/*
 * Broadcasts log messages across the process through one shared Observable instance. Every put
 * overload ends in put(String, String). That method stores the text as the current message, wraps
 * it with a sender name and timestamp, and notifies observers. The constructor registers one
 * observer, which prints each message to standard output.
 */
package com.velvera.ipmi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class MessageCenter extends Observable{

	/**
	 * Its toString produces the printed form "[time][from][content]".
	 */
	public class ClassMessage {
		public String from;
		public String content;
		public String time;

		public String toString(){
			return "[" + time + "][" + from + "][" + content + "]";
		}	
	}

	ArrayList history = new ArrayList();

	String currentMessage;

	private static final MessageCenter instance = new MessageCenter();

	public static MessageCenter getInstance() {
		return instance;
	}

	private MessageCenter( ) {
		addObserver(new SystemOutMessageObserver());
	}

	/**
	 * Uses this object as the sender, so messages carry the class name of MessageCenter; message
	 * must be non-null.
	 */
	public synchronized void put(Object message) {
		this.put(this, message.toString());
	}


	/**
	 * The sender is reduced to its runtime class name, and a null message becomes the text "null".
	 */
	public synchronized void put(Object from, Object message) {
		if (message!=null)
			this.put(from.getClass().getName(), message.toString());
		else
			this.put(from.getClass().getName(), "null");
	}

	public synchronized void put(String from, String _message) {

		currentMessage = _message;

		ClassMessage classMessage = new ClassMessage();
		classMessage.from = from;
		classMessage.content = _message;
		classMessage.time = getDateTime();

		// setChanged must come first, because Observable.notifyObservers does nothing unless the
		// changed flag is set.
		setChanged();
		notifyObservers(classMessage);
	}

	public String getMessage() {
		return currentMessage;
	}

	/**
	 * The pattern gives year/month/day, 24-hour time, then the weekday abbreviation in the default
	 * locale.
	 */
	public String getDateTime() {

		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss EEE");
        Date now = Calendar.getInstance().getTime();
        String strDate = sdfDate.format(now);
		return strDate;

	}
	

	
	public static String getSystemDateTime(){
		GregorianCalendar calendar = new GregorianCalendar();
		String str;
		int dtComponent;

		str = calendar.get(Calendar.YEAR)+"/";

		// Calendar.MONTH is zero-based, so 1 is added; each component below 10 gets a leading
		// zero.
		dtComponent = calendar.get(Calendar.MONTH)+1;
		if(dtComponent<10)	str+="0";
		str+=dtComponent+"/";
		
		dtComponent = calendar.get(Calendar.DAY_OF_MONTH);
		if(dtComponent<10)	str+="0";
		str+=dtComponent+" ";

		dtComponent = calendar.get(Calendar.HOUR_OF_DAY);
		if(dtComponent<10)	str+="0";
		str+=dtComponent+":";

		dtComponent = calendar.get(Calendar.MINUTE);
		if(dtComponent<10)	str+="0";
		str+=dtComponent+":";

		dtComponent = calendar.get(Calendar.SECOND);
		if(dtComponent<10)	str+="0";
		str+=dtComponent+".";

		dtComponent = calendar.get(Calendar.MILLISECOND);
		// Milliseconds are zero-padded to three digits, so 5 ms prints as ".005".
		if(dtComponent<100)	str+="0";
		if(dtComponent<10)	str+="0";
		str+=dtComponent;

		return str;
	}


	/**
	 * Prints the message's toString for each notification.
	 */
	class SystemOutMessageObserver implements Observer {
		public void update(Observable obj, Object arg) {
			ClassMessage message = (ClassMessage) arg;
			System.out.println(arg);
		}
	}

	public static void main(String[] argv) {
		getInstance().put("this is a test");
	}
}
