/*
 * Stand-in for the KVM vendor SDK's connection record (tw.com.aten.bean), which no package
 * registry serves: it holds the address, account and ports that the SDK's virtual-storage and
 * iKVM calls are handed. Only the members that the project calls are here.
 */
package tw.com.aten.bean;

public class InfoRepository {
	private final String ip;
	private final String username;
	private final String password;
	private final Integer kvmPort;
	private final int vmPort;

	private InfoRepository(String ip, String username, String password, Integer kvmPort, int vmPort) {
		this.ip = ip;
		this.username = username;
		this.password = password;
		this.kvmPort = kvmPort;
		this.vmPort = vmPort;
	}

	public static InfoRepository createInfoRepository(String ip, String username, String password, Integer kvmPort, int vmPort) {
		return new InfoRepository(ip, username, password, kvmPort, vmPort);
	}

	@Override
	public String toString() {
		return username + "@" + ip + " kvm port " + kvmPort + " vm port " + vmPort;
	}
}
