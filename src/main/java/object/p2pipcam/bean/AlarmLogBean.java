/*
 * Plain holder for one alarm log entry, filled through setters; AlarmLogAdapter reads its name,
 * content and time strings for display.
 */
package object.p2pipcam.bean;

/**
 * One row of a camera's alarm log.
 */
public class AlarmLogBean {

	private String camName;
	private String content;
	private String createtime;

	public String getCamName() {
		return camName;
	}

	public void setCamName(String camName) {
		this.camName = camName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
