/*
 * Serializable snapshot of one camera's id, name, login and status; after construction only status
 * can change, through setStatus.
 */
package object.p2pipcam.bean;

import java.io.Serializable;

/**
 * One camera of the list: id, name, login and connection status.
 */
public class CameraParamsBean implements Serializable {

	/**
	 * A fixed serial version keeps serialized beans readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String did;
	private String name;
	private String user;
	private String pwd;
	private int status;

	public CameraParamsBean(String did, String name, String user, String pwd,
			int status) {
		this.did = did;
		this.name = name;
		this.user = user;
		this.pwd = pwd;
		this.status = status;
	}

	public String getDid() {
		return did;
	}

	public String getName() {
		return name;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// The password is left out of the text, so logging a bean does not print it.
		return "CameraParamsBean [did=" + did + ", name=" + name + ", user="
				+ user + ", status=" + status + "]";
	}
}
