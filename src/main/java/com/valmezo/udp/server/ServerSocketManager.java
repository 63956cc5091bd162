/*
 * Runs a blocking TCP accept loop on a fixed port, handing each connection to its own SocketThread
 * on a cached thread pool and keeping the sockets and threads in lists. destroySocket, called from
 * another thread or from startServer's finally block, closes the listener and flags every listed
 * thread to exit; responseAllClients sends a contacts response to each thread not yet flagged.
 */
package com.valmezo.udp.server;

import android.content.Context;
import android.util.Log;

import com.valmezo.udp.InstructionPacket;
import com.valmezo.udp.SocketThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerSocketManager{

	public final static int SERVERPORT = 5678; 
	
	private String TAG = "ServerSocketManager";
	
	private ExecutorService mExecutorService;
	
	// Synchronized: the accept loop adds while other threads clear or walk them.
	private List<Socket> mClientList = Collections.synchronizedList(new ArrayList<Socket>());
	
	private List<SocketThread> mSocketList = Collections.synchronizedList(new ArrayList<SocketThread>());
	
	private ServerSocket mServerSocket;
	
	/**
	 * Copied into each SocketThread when it is accepted, so a listener set later reaches only
	 * clients accepted afterwards.
	 */
	private SocketThread.SocketThreadListener socketThreadListener = null;
	
	private boolean bExit = false;
	
	private Context context = null;
	
	public ServerSocketManager(Context app){

		mExecutorService = Executors.newCachedThreadPool();
		context = app;
	}
	
	public void setSocketThreadListener(SocketThread.SocketThreadListener l){
		socketThreadListener = l;
	}
	
	public void startServer(){
		// start to waiting for connect
		try {
			// Cleared again, so a server stopped by destroySocket can be started once more.
			bExit = false;
			mServerSocket = new ServerSocket(SERVERPORT);
			while(!bExit){
				// Closing the server socket in destroySocket makes this call throw, which is what
				// ends the loop, since bExit is only checked between connections.
				Socket client = mServerSocket.accept();
				Log.e(TAG,"accept ok >>>>>>>>>>>>>...");
				mClientList.add(client);
				SocketThread sockThread = new SocketThread(context, client);
				sockThread.setbExit(false);
				sockThread.setSocketThreadListener(socketThreadListener);
				mExecutorService.execute(sockThread);
				mSocketList.add(sockThread);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			destroySocket();
		}
	}
	
	/**
	 * 关闭服务
	 */
	public void destroySocket(){
		
		// Null after a first call, so the second call from startServer's finally block skips the
		// close.
		if(mServerSocket!=null){
			try {
				mServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mServerSocket=null;
		}
		mClientList.clear();
		bExit = true;
		
		// Threads stay in the list after this, flagged as exiting, so responseAllClients skips
		// them.
		for(int i=0; i<mSocketList.size();i++){
			mSocketList.get(i).setbExit(bExit);
		}
		
	}
	
	/**
	 * just responsed to the all clients whom has connected with the server
	 * @param message
	 */
	public void responseAllClients(String message){
		for(int i=0; i<mSocketList.size();i++){
			SocketThread socketClient = mSocketList.get(i);
			if(!socketClient.isbExit()){
				socketClient.sendResponseDataToClient(InstructionPacket.CMD_CONTACTS_RESPONSE, message.getBytes());
			}
		}
	}
}
