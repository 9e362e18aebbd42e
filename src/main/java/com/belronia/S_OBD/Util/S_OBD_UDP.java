/*
 * Listens for UDP datagrams on local port 5040 on its own thread and posts a copy of each one's
 * bytes to the Handler as MESSAGE_READ, with the length in arg1. cancel() interrupts the thread
 * and closes the socket; the close is what frees a thread blocked in receive().
 */
package com.belronia.S_OBD.Util;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

public class S_OBD_UDP extends Thread
{
    private final String        TAG            = "S_OBD_UDP";

    DatagramPacket              receiveBuffer;
    DatagramSocket              mSocket;
    Handler                     mHandler       = new Handler();
    InputStreamReader           inputReader;

    private String              serverIp;
    private int                 serverPort;

    /**
     * Datagrams longer than 512 bytes are cut to this size.
     */
    byte[]                      receivePacket  = new byte[512];

    public S_OBD_UDP(String ip, int port, Handler handler)
    {
        mHandler = handler;
        serverIp = ip;
        serverPort = port;

        cancel();
    }

    public void cancel()
    {
        try
        {
            if (isAlive())
            {
                this.interrupt();
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if ((mSocket != null) && !mSocket.isClosed())
            {
                mSocket.close();
            }
        }
        catch (Exception e)
        {
        }

        if (mSocket != null)
        {
            mSocket.disconnect();
        }

    }

    @Override
    public void run()
    {
        try
        {
            // If binding fails, mSocket stays null and the loop below never runs.
            mSocket = new DatagramSocket(5040);
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }

        receiveBuffer = new DatagramPacket(receivePacket, receivePacket.length);

        while (!isInterrupted() && mSocket != null)
        {
            try
            {
                S_OBD_Log.Log(TAG, "Thread", "Run");
                // This blocks until a datagram arrives. Once the socket is closed, each call
                // throws, and the loop ends only when the interrupt flag is seen.
                mSocket.receive(receiveBuffer);

                S_OBD_Log.Log(TAG, "Run", receiveBuffer.toString());

                // The copy keeps the handler's array apart from the buffer that the next receive()
                // overwrites.
                mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_READ,
                        receiveBuffer.getLength(), -1, Arrays.copyOf(receiveBuffer.getData(), receiveBuffer.getLength())).sendToTarget();
            }
            catch (IOException e)
            {
                S_OBD_Log.Log(TAG, "Thread", e.getMessage());
                e.printStackTrace();
            }
        }

        // A cancel() that came before the socket was opened could not close it.
        if (mSocket != null)
        {
            mSocket.close();
        }
    }

}
