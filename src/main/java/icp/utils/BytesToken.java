package icp.utils;

/**
 * 字节组的读取助手类
 * 使用方式:
 * 
 * BytesToken bt = new BytesToken(b);
 * 
 * 然后调用 token(len)连续读取。
 * 每次返回len长度的字节组; 剩余内容不足len时会抛出越界异常。
 * 如果需要重复多次读，请调用reset();
 * 
 * <br> *
 * 字串读取:
 * <br> *  new String( bt.token(10), "UTF-8")
 * <br> *  Converter.hexStringToBin( Converter.binToHexString(bt.token(10)) )
 * 
 */
@Deprecated
public class BytesToken {
	private byte[] src = null;
	private int offset = -1;
	
	/**
	 * 构造一个字节组分析助手类
	 * @param src
	 */
	public BytesToken(byte[] src){
		this.src = src;
		this.offset = 0;
	}
	
	/**
	 * 从offset取出len长度的字节,并自动指向下一个位置
	 * @param len
	 * @return	取出的字节组
	 */
	public byte[] token(int len){
		byte[] buf = new byte[len];
		System.arraycopy(src, offset, buf, 0, len);
		this.offset += len;
		return buf;
	}
	
	public void reset(){
		this.offset = 0;
		if (src==null){
			offset = -1;
		}
	}
	
}
