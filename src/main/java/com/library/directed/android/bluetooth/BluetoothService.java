package com.library.directed.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.library.directed.android.constants.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps one serial (RFCOMM) link to a car's Bluetooth module. A connect thread opens the socket
 * and a connected thread reads the module's replies. Everything is reported to the handler given
 * through setHandler: AppConstants.MESSAGE_STATE_CHANGE with the new state in arg1,
 * MESSAGE_READ with the bytes in obj and their count in arg1, MESSAGE_WRITE with the bytes sent,
 * MESSAGE_CONNECTION_FAILED (6) when an attempt fails and MESSAGE_CONNECTION_LOST (7) when an
 * open link drops. With no handler set, nothing is reported.
 */
public class BluetoothService {

	private static final String TAG = "BluetoothService";

	/** The standard serial port profile UUID the car's module offers. */
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** No link and no attempt. */
	public static final int STATE_NONE = 0;
	/** An attempt to open the link is running. */
	public static final int STATE_CONNECTING = 2;
	/** The link is open. */
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_CONNECTION_FAILED = 6;
	public static final int MESSAGE_CONNECTION_LOST = 7;

	private final BluetoothAdapter mAdapter;
	private volatile Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	/** The module to link to is the device later given to connect. */
	public BluetoothService(Context context, String address) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		mState = state;
		send(AppConstants.MESSAGE_STATE_CHANGE, state, null);
	}

	private void send(int what, int arg1, Object obj) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.obtainMessage(what, arg1, -1, obj).sendToTarget();
		}
	}

	/**
	 * Starts the service afresh: any attempt or link still held is dropped, so that connect()
	 * begins from a clean state.
	 */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/** Opens the link to the given module, dropping any attempt or link held before. */
	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/** Closes the link and stops both threads. */
	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Sends the bytes to the module. Nothing is sent unless the link is open.
	 */
	public void write(byte[] out) {
		ConnectedThread connected;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			connected = mConnectedThread;
		}
		connected.write(out);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
		if (mConnectThread != from) {
			// The attempt was cancelled while it was connecting.
			closeQuietly(socket);
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	private void connectionFailed(ConnectThread from) {
		synchronized (this) {
			if (mConnectThread != from) {
				return;
			}
			mConnectThread = null;
			setState(STATE_NONE);
		}
		send(MESSAGE_CONNECTION_FAILED, -1, null);
	}

	private void connectionLost(ConnectedThread from) {
		synchronized (this) {
			if (mConnectedThread != from) {
				return;
			}
			mConnectedThread = null;
			setState(STATE_NONE);
		}
		send(MESSAGE_CONNECTION_LOST, -1, null);
	}

	private static void closeQuietly(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	/** Opens the RFCOMM socket to the module. */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mSocket;
		private final IOException mCreateError;

		ConnectThread(BluetoothDevice device) {
			BluetoothSocket socket = null;
			IOException error = null;
			try {
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				error = e;
			}
			mSocket = socket;
			mCreateError = error;
		}

		@Override
		public void run() {
			if (mSocket == null) {
				Log.e(TAG, "socket create failed", mCreateError);
				connectionFailed(this);
				return;
			}
			// Discovery slows a connection down, so it is stopped first.
			if (mAdapter != null) {
				mAdapter.cancelDiscovery();
			}
			try {
				mSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				closeQuietly(mSocket);
				connectionFailed(this);
				return;
			}
			connected(this, mSocket);
		}

		void cancel() {
			if (mSocket != null) {
				closeQuietly(mSocket);
			}
		}
	}

	/** Reads the module's replies from the open socket and writes the commands to it. */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mSocket.getInputStream();
				while (true) {
					int bytes = in.read(buffer);
					if (bytes < 0) {
						break;
					}
					// Each message gets its own copy, as the buffer is filled again at once.
					send(AppConstants.MESSAGE_READ, bytes, Arrays.copyOf(buffer, bytes));
				}
			} catch (IOException e) {
				Log.e(TAG, "link lost", e);
			}
			connectionLost(this);
		}

		void write(byte[] bytes) {
			try {
				OutputStream out = mSocket.getOutputStream();
				out.write(bytes);
				out.flush();
				send(AppConstants.MESSAGE_WRITE, -1, bytes);
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			closeQuietly(mSocket);
		}
	}
}
