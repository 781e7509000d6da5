/*
 * Declares the player operations a bound music service exposes, each able to throw RemoteException
 * as binder calls can. Stub is the base a service implementation extends, and asInterface turns
 * the binder a connection returns back into this interface.
 */
package com.pridaza.chs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The music service's player, as its AIDL interface declares it. The service runs in the app's
 * own process, so asInterface hands back the local Stub.
 */
public interface ServicePlayerInterface extends IInterface {

    abstract class Stub extends Binder implements ServicePlayerInterface {
        private static final String DESCRIPTOR = "com.pridaza.chs.ServicePlayerInterface";

        /**
         * Registers this object under the descriptor so queryLocalInterface can find it in the
         * same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * There is no fallback for a binder from another process or with another descriptor:
         * queryLocalInterface then returns null, and so does this method. A null binder also gives
         * null.
         */
        public static ServicePlayerInterface asInterface(IBinder binder) {
            return binder == null ? null : (ServicePlayerInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void play() throws RemoteException;

    void pause() throws RemoteException;

    List<MusicItem> getMusicList() throws RemoteException;

    int getPosition() throws RemoteException;

    void stop() throws RemoteException;

    void release() throws RemoteException;

    void resetMediaPlayer(List<MusicItem> list) throws RemoteException;

    void setPosition(int position) throws RemoteException;

    void last() throws RemoteException;

    void next() throws RemoteException;

    int getRule() throws RemoteException;

    void setRule(int rule) throws RemoteException;

    int getProgress() throws RemoteException;

    int getDuration() throws RemoteException;

    boolean getPlayerState() throws RemoteException;

    void seekTo(int position) throws RemoteException;
}
