/*
 * Stand-in for the phone's "hardware" system service, which today's Android no longer has. It
 * offers the two flashlight calls that HardwareController makes; Stub keeps the flashlight state
 * in place of the device.
 */
package android.os;

public interface IHardwareService extends IInterface {

    boolean getFlashlightEnabled() throws RemoteException;

    void setFlashlightEnabled(boolean on) throws RemoteException;

    class Stub extends Binder implements IHardwareService {
        private static final String DESCRIPTOR = "android.os.IHardwareService";

        private boolean mFlashlightEnabled = false;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHardwareService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder with no local interface gives null here, unlike an AIDL-generated
            // asInterface, which wraps it in a proxy.
            return (IHardwareService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean getFlashlightEnabled() {
            return mFlashlightEnabled;
        }

        @Override
        public void setFlashlightEnabled(boolean on) {
            mFlashlightEnabled = on;
        }
    }
}
