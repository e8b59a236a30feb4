/*
 * Relays UDP traffic between local clients and remote hosts, and keeps a list of server entries.
 * UDPSocketServerHandler observes the listening socket and reads each packet's first byte as a
 * command: '1' opens a per-client UDPSocket to a remote host, '0' closes it, '2' to '5' add,
 * count, fetch or probe server entries, and anything else goes to that client's socket. Replies
 * arriving on a per-client socket are handled by UDPSocketHandler, which finds the client through
 * socketToClientIP and sends the data back through the listening socket. The three maps keyed by
 * the client's "ip:port" text change together, and serverInfos is loaded from server.properties at
 * construction.
 */
package com.velvera.ipmi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

public class UDPProxy
	{
	//---------------------------------------------------------
	UDPSocket server;
 	/**
 	 * Listening port, passed both to the UDPSocket constructor and to startListen.
 	 */
 	int port;
	//---------------------------------------------------------
	HashMap ipPortTable = new HashMap();				// String,String
	/**
	 * Maps a client key to the UDPSocket opened for it, and socketToClientIP holds the reverse;
	 * createUDPSocket and disposeUDPSocket change both so the two lookup directions agree.
	 */
	HashMap clientIPToSocket = new HashMap();			// String, UDPSocket
	HashMap socketToClientIP = new HashMap();			// UDPSocket, String
	//---------------------------------------------------------
	ArrayList serverInfos;
	//---------------------------------------------------------
	
	public UDPProxy(int port) 
		{ 
		this.port = port; 
		// The list must exist before loadServerInfo runs, because loading appends to it.
		this.serverInfos = new ArrayList();
		
		this.loadServerInfo();
		}
	public boolean start()
		{
		try { server = new UDPSocket("127.0.0.1", this.port, 0, 0); }
			catch (UnknownHostException e)
				{ e.printStackTrace(); }
		// The handler is attached before listening starts, so packets delivered to observers go
		// through the command dispatch.
		server.addObserver( new UDPSocketServerHandler(this) );

		// main uses this result to choose which startup message to print.
		return server.startListen(port);
		}
	
	public static void main(String[] args)
		{
		//--------------------------------------
		int port = 6666;
		// A missing or non-numeric first argument keeps the default 6666; "abc" is ignored, while
		// "7000" is used.
		if (args.length != 0)
			{ 
			String portStr = args[0];

			if (portStr != null)
				{
				try { port = Integer.parseInt(portStr); }
					catch (NumberFormatException e) {}
				}
			}
		//--------------------------------------
		UDPProxy p = new UDPProxy(port);
		if (p.start())
			{
			System.out.println("Velvera UDPProxy for IPMI V1.0 Build 060222"); 
			System.out.println("IPMIUDPProxy Server listen on port " + p.port);
			}
		else	{ System.out.println("Can't start IPMIUDPProxy Server"); }
		}
		
	/**
	 * Resolves dstHost by name and sends all of buf as one datagram from the given socket. A
	 * failed lookup or send prints the stack trace and returns false, and every caller here
	 * ignores that result.
	 */
	public boolean sendUDP(DatagramSocket socket, String dstHost, int dstPort, byte [] buf)
		{
		InetAddress address = null;
		
		try { address = InetAddress.getByName(dstHost); }
			catch (UnknownHostException e)
				{ e.printStackTrace(); return false; }						
		DatagramPacket packet = new DatagramPacket(buf, buf.length, address, dstPort);
		
		try  { socket.send(packet); }
			catch (IOException e)
				{ e.printStackTrace(); return false; }
		return true;				
		}
		
	/**
	 * Timestamp prefix for each log line; a new formatter is built on every call.
	 */
	public String getDateTime()
		{																		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss EEE");									
		
		Calendar cal = Calendar.getInstance ();
		
		return formatter.format (cal.getTime());													
		}  
		
	//-------------------------- load up server.properties ------------------------
		
	public void loadServerInfo()
		{
		//--------------------------------------
		File f = new File("server.properties");
		//--------------------------------------
		
		if( f.exists() )
			{
			//--------------------------------------
			String rawServerInfo;
			FileReader fr = null;
			//--------------------------------------
			try 
				{
				fr = new FileReader("server.properties");
				// Reading stops at end of file or at the first empty line, so entries after a
				// blank line are not loaded. Each line is parsed by ServerInfo.fromRaw and echoed
				// in formatted form.
				BufferedReader inFile = new BufferedReader(fr);
				//--------------------------------------
				while((rawServerInfo = inFile.readLine()) != null && rawServerInfo.length()!=0)
					{
					ServerInfo s = ServerInfo.fromRaw(rawServerInfo);
					serverInfos.add(s);
					System.out.println(s.toFormatString());
					}
				//--------------------------------------
				fr.close();
				}
			catch (IOException ioe) {  }
			//--------------------------------------
			System.out.println("Load server.properties ok");
			}
		else	{ System.out.println("Server.properties don't exist in the folder."); }
		}

	//-------------------------- save up server.properties ------------------------
		
	public void saveServerInfo()
		{
		FileWriter fw = null;
		//--------------------------------------
		try
			{
			// append is false, so the file is rewritten from the whole in-memory list, with one
			// ServerInfo.toString per line.
			fw = new FileWriter("server.properties", false);
			Iterator i = this.serverInfos.iterator();
			//--------------------------------------
			while(i.hasNext())
				{ fw.write(((ServerInfo)(i.next())).toString() + "\n"); }
			//--------------------------------------
			fw.close();
			}
		catch(IOException e) { System.out.println("--- error to write log[server.properties]! ---"); }
		}
		
	//----------------------------------------------------	
	class UDPSocketServerHandler implements Observer
		{
		UDPProxy udpProxy; 
				
		public UDPSocketServerHandler(UDPProxy udpProxy)
			{
			this.udpProxy = udpProxy;
			}

		// dispatches on the first byte of the received packet
		public void update(Observable o, Object arg)
			{	
			byte [] b = (byte []) arg;
			
			 
			// The byte is cast to char and compared with ASCII digits. Any packet starting with
			// '0' to '5' is taken as a command and is never forwarded, whatever else it holds.
			char ccc = (char)b[0];
			if ( ccc == '1')
				{ createUDPSocket(o, b); }
			else if ( ccc == '0')
			 	{ disposeUDPSocket(o, b); }
			else if ( ccc == '2')
			 	{ receiveServersInfo(o, b); }
			else if ( ccc == '3')
			 	{ getNumberOfServersInfo(o, b); }
			else if ( ccc == '4')
			 	{ getServerByID(o, b); }
			else if ( ccc == '5')
			 	{ giveMeZero(o, b); }
			else
				{ forwardUDPPacket(o, b); }	 			
			} 
				
		//-------------------------- disposeUDPSocket ------------------------    	
		private void disposeUDPSocket(Observable o, byte[] b) throws NumberFormatException
			{
			UDPSocket thisSocket = (UDPSocket)o;
			
			// The sender is read from the listening socket's udpDaemon.receivePacket and joined as
			// "ip:port", the same key that createUDPSocket stored.
			String ip = thisSocket.udpDaemon.receivePacket.getAddress().getHostAddress();
			int clientPort = thisSocket.udpDaemon.receivePacket.getPort();
		
			String clientIP = ip + ":" + clientPort;		
			UDPSocket udpSocket = (UDPSocket) this.udpProxy.clientIPToSocket.get(clientIP);
			//------------------------------------------------------------------------------------	
			if(udpSocket != null) 
				{ udpSocket.stopListen(); }
					
			// All three maps are cleared even when no socket was found, and the client still gets
			// the reply "0".
			this.udpProxy.ipPortTable.remove(clientIP);
			this.udpProxy.clientIPToSocket.remove(clientIP);
			this.udpProxy.socketToClientIP.remove(udpSocket);

			//----------------------------------------------------------------------------------
			String s = new String("0");
			sendUDP(this.udpProxy.server.socket, ip, clientPort, s.getBytes());
			//----------------------------------------------------------------------------------
										
			System.out.println(UDPProxy.this.getDateTime() + ":" + clientIP + " --> removed");
			}
		
		//-------------------------- createUDPSocket ------------------------    	
		private void createUDPSocket(Observable o, byte[] b) throws NumberFormatException
			{
			UDPSocket udpSocket = null;
			//---------------------------------------------------------------------------------------
			String input = new String(b);
			// Expects "1,host,port", split into the command flag, the remote host and a decimal
			// port. A missing token or a non-numeric port throws before any socket is made.
			StringTokenizer st = new StringTokenizer(input, ",");
			st.nextToken();	/* pass flag*/
			String remoteHost = st.nextToken();
			int port = Integer.parseInt(st.nextToken());
			//---------------------------------------------------------------------------
			try { 
					// If the host cannot be resolved, the method returns here with the maps
					// unchanged and no reply sent.
					udpSocket = new UDPSocket(remoteHost, port, 0, 0);
			
					udpSocket.addObserver( new UDPSocketHandler(this.udpProxy) ); 
					udpSocket.startListen();
				}
			catch (UnknownHostException e)	
				{ System.out.println(UDPProxy.this.getDateTime() + ":Cannot create a UDPSocket"); return; }
			
			//-------------------------------------------------------------------------
			UDPSocket client = (UDPSocket)o;
			String clientIP = client.udpDaemon.receivePacket.getAddress().getHostAddress();
			int clientPort = client.udpDaemon.receivePacket.getPort();
			String source = clientIP + ":" + clientPort;			
			String destination = remoteHost + ":" + port;			
			
			// The client key comes from the packet sender, not from the text, so a client holds
			// only one mapping at a time.
			this.udpProxy.ipPortTable.put(source, destination);		
			// A repeated '1' from the same client replaces its socket. The old socket is stopped
			// and its reverse entry removed before the new pair is stored, so no stale socket
			// keeps relaying to this client.
			UDPSocket oldSocket = (UDPSocket) this.udpProxy.clientIPToSocket.get(source);
			if(oldSocket != null)
				{ oldSocket.stopListen(); this.udpProxy.socketToClientIP.remove(oldSocket); }
			this.udpProxy.clientIPToSocket.put(source, udpSocket);
			this.udpProxy.socketToClientIP.put(udpSocket, source);
									
			//-------------------------------------------------------------------------
sendUDP(this.udpProxy.server.socket, clientIP, clientPort, "0".getBytes());
System.out.println(UDPProxy.this.getDateTime() + ": [" + source + " --> " + destination + "]");
//--------------------------------------------------------------------------------
			}
		
		//-------------------------- forwardUDPPacket ------------------------    			
		private void forwardUDPPacket(Observable o, byte[] b) throws NumberFormatException
			{
			// Upstream path: o is the listening socket, and the client is identified by the
			// packet's sender.
			UDPSocket socket = (UDPSocket)o;										//server			
			//---------------------------------------------------------------------------------------
			String ip = socket.udpDaemon.receivePacket.getAddress().getHostAddress();
			int port = socket.udpDaemon.receivePacket.getPort();
			String ipStr = ip + ":" + port;	

			UDPSocket currentSocket = (UDPSocket)this.udpProxy.clientIPToSocket.get(ipStr);
			
			// A packet from a client with no open mapping is not sent anywhere but is still
			// logged, with null as its destination.
			if(currentSocket != null) 
				{ currentSocket.dropPacket(b); }
			
			System.out.println(UDPProxy.this.getDateTime() + ": [" + ipStr + " --> data --> "  + this.udpProxy.ipPortTable.get(ipStr) + "]");
			}

		//-------------------------- receiveServersInfo ------------------------    			
		private void receiveServersInfo(Observable o, byte[] b)
			{	
			// Only the flag is dropped: the text before the first comma is cut and the comma is
			// kept, so "2,abc" passes ",abc" to ServerInfo.fromRaw.
			String input = new String(b);
			//1,000.000.000.000,000.000.000.000,000:0000,
			String serverInfo = input.substring(input.indexOf(","), input.length());
			ServerInfo info = ServerInfo.fromRaw(serverInfo);
			//----------------------------------------------------------------------
			System.out.println("add:" + info.toFormatString());
			//----------------------------------------------------------------------
			UDPProxy.this.serverInfos.add(info);
			// The file is rewritten after each addition so that the new entry is in it when
			// loadServerInfo next runs.
			UDPProxy.this.saveServerInfo();
			//----------------------------------------------------------------------
			UDPSocket client = (UDPSocket)o;
			String clientIP = client.udpDaemon.receivePacket.getAddress().getHostAddress();
			int clientPort = client.udpDaemon.receivePacket.getPort();
						
			sendUDP(this.udpProxy.server.socket, clientIP, clientPort, "0".getBytes());
			}
		
		//-------------------------- getNumberOfServersInfo ------------------------    			
		private void getNumberOfServersInfo(Observable o, byte[] b)
			{	
			// The count is sent as decimal text; three entries give the bytes of "3".
			String temp = Integer.toString(UDPProxy.this.serverInfos.size());
			
			UDPSocket client = (UDPSocket)o;
			String clientIP = client.udpDaemon.receivePacket.getAddress().getHostAddress();
			int clientPort = client.udpDaemon.receivePacket.getPort();
			sendUDP(this.udpProxy.server.socket, clientIP, clientPort, temp.getBytes());
			}

		//-------------------------- getServerByID ------------------------    			
		private void getServerByID(Observable o, byte[] b)
			{	
			ServerInfo info;
			
			String input = new String(b);
			StringTokenizer st = new StringTokenizer(input, ",");
			
			st.nextToken();	/* pass flag*/
			// Expects "4,index", where the index is a zero-based position in serverInfos running
			// from 0 to the count from '3' minus one.
			int i = Integer.parseInt(st.nextToken());
			
			info = (ServerInfo)UDPProxy.this.serverInfos.get(i);
			
			UDPSocket client = (UDPSocket)o;
			String clientIP = client.udpDaemon.receivePacket.getAddress().getHostAddress();
			int clientPort = client.udpDaemon.receivePacket.getPort();
			sendUDP(this.udpProxy.server.socket, clientIP, clientPort, info.toString().getBytes());
			}
			
		//-------------------------- giveMeZero ------------------------    			
		private void giveMeZero(Observable o, byte[] b)
			{
			// Replies with a single byte of value zero, unlike the text "0" that the other
			// commands send.
			byte[] temp = {0};
			
			UDPSocket client = (UDPSocket)o;
			String clientIP = client.udpDaemon.receivePacket.getAddress().getHostAddress();
			int clientPort = client.udpDaemon.receivePacket.getPort();
			sendUDP(this.udpProxy.server.socket, clientIP, clientPort, temp);
			}
		}

	//----------------------------------------------------
	class UDPSocketHandler implements Observer
		{														
		UDPProxy udpProxy; 
				
		public UDPSocketHandler(UDPProxy udpProxy)
			{ this.udpProxy = udpProxy; }
			
		public void update(Observable o, Object arg)
			{ byte [] b = (byte []) arg; forwardUDPPacket(o, b); } 			
					
		//-------------------------- forwardUDPPacket ------------------------ 			
		private void forwardUDPPacket(Observable o, byte[] b) throws NumberFormatException
			{
			UDPSocket client = (UDPSocket)o;
			// Downstream path: o is a per-client socket. socketToClientIP gives the "ip:port" key
			// stored by createUDPSocket, which is split at ':' back into host and port.
			String clientIP = (String)this.udpProxy.socketToClientIP.get(client);
			StringTokenizer st = new StringTokenizer(clientIP, ":");
			String host = st.nextToken();
			// The data leaves through the listening socket, so the client receives it from the
			// same port it sent to.
			int port = Integer.parseInt(st.nextToken());
			
			//--------server ---to--->client--------------------------------- 
			sendUDP(this.udpProxy.server.socket, host, port, b);
			// serverIP is used only for the log line.
			String serverIP = client.udpDaemon.receivePacket.getAddress().getHostAddress() + ":" + client.udpDaemon.receivePacket.getPort();
			System.out.println(UDPProxy.this.getDateTime() + ": [" + clientIP + " <-- data <-- " + serverIP + "]");
			}
	}
}
