package icp.utils;

import java.io.Serializable;

/**
 * 可用于表现的标准代码消息类, 含具有代码和消息
 */
@Deprecated
public interface IStrCodeMsg extends Serializable {

	/** 消息码 */
	public String getCode();
	/** 消息 */
	public String getMessage();
	/** 固化可自述的标准消息 */
	public IStrCodeMsg format(Object ...args);
	/** 美化的字串，是否可以用于异常抛出消息传递 */
	public String toPrettyString();
	/** 判断是否成功! */
	public boolean isOK();
}
