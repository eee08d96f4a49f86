package viewcar.protocol.bcm;

/**
 * Turns the initialization key that GetInitializationKey reads into the payload of InitializeVIDPassword.
 * The device's key transform is not part of this code base, so the call is refused rather than guessed.
 */
public class InitializeVIDPasswordResolver {
	public static byte[] makePacket(byte[] key) throws Exception {
		throw new UnsupportedOperationException("The initialization key transform of the device is not available");
	}
}
