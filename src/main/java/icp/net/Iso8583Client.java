/*
 * Sends ISO 8583 messages over TCP and reads back one length-prefixed reply. request encodes the
 * message with the factory's settings and hands the bytes to send. getResponse then has
 * readSocketInput load the header and body into memory, and parses them with the response custom
 * fields. getSocket opens the socket lazily and the calls share it; keepAlive decides whether it
 * survives a successful request. The length width and useBinaryLength must match the peer's
 * framing before the first request.
 */
package icp.net;

import com.torlabex.iso8583.CustomField;
import com.torlabex.iso8583.IsoMessage;
import com.torlabex.iso8583.MessageFactory;
import com.torlabex.iso8583.parse.ConfigParser;

import icp.utils.Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Iso8583Client {
	private final static Log log=LogFactory.getLog(Iso8583Client.class);
	/**
	 * Upper bound of the body read buffer, so larger bodies are read in pieces of at most 4096
	 * bytes.
	 */
	private final static int READ_CHUNK_SIZE=4096;
	private Socket socket=null;
	private String host="";
	private int port=0;
	private MessageFactory<IsoMessage> mfact=null;
	private IStreamLogger strmLogger=null;
	private boolean useBinaryLength=true;
	/**
	 * Width of the length header: that many raw bytes when useBinaryLength is set, else twice that
	 * many hex characters. It is also passed to message write and parse, so both must agree.
	 */
	private int lengthBytes;
	private boolean keepAlive=false;
	
	private boolean tcpNoDelay=true;
	private int sendBufferSize=1024;
	/**
	 * Both timeouts are in milliseconds and are applied only when getSocket opens a new socket, so
	 * changes take effect on the next connection.
	 */
	private int connectionTimeout=30*1000;
	private int readingTimeout=90*1000;
	
	/**
	 * Swapped into the shared factory only while a response is parsed.
	 */
	private Map<Integer, CustomField> responseCustomFields=new HashMap<Integer, CustomField>();;

	/**
	 * No connection is made here; the first request opens it.
	 */
	public Iso8583Client(String host,int port,MessageFactory<IsoMessage> mfact,IStreamLogger strmLogger) {
		this.host=host;
		this.port=port;
		this.mfact=mfact;
		this.strmLogger=strmLogger;
	}
	
	public static MessageFactory<IsoMessage> createMessageFactory(String configName)
	throws IOException{
		MessageFactory<IsoMessage> mfact = ConfigParser.createFromClasspathConfig(configName);
		mfact.setAssignDate(false);
		return mfact;
	}
	
	public boolean isConnected(){
		return socket!=null && socket.isConnected();
	}
	/**
	 * The field is cleared even if closing fails, so the next call connects anew.
	 */
	public void close(){
		if(isConnected()){
			try {
				socket.close();
			} catch (IOException e) {
				log.warn("Close connection error.", e);
				e.printStackTrace();
			}
		}
		socket=null;
	}
	
	@SuppressWarnings("unchecked")
	public IsoMessage request(IsoMessage req)
	throws UnknownHostException, IOException, ParseException {
		// Reuses a socket kept open by keepAlive, otherwise opens a new one.
		connect();
		if(!isConnected())
			throw new IOException("Connection error.");
		boolean done=false;
		try{
		ByteArrayOutputStream strm=new ByteArrayOutputStream();
		// Encoding flags come from the factory and this client, so the written bytes match what
		// getResponse expects to parse.
		req.setBinary(mfact.getUseBinaryMessages());
		req.setBinaryLength(isUseBinaryLength());
		req.setBinaryBitmap(mfact.isUseBinaryBitmap());
		req.write(strm, getLengthBytes());
		try {
			strm.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		send(strm.toByteArray());
		
		// Without a configured response type, the request type plus 0x10 is expected, e.g. 0x200
		// gives 0x210.
		Integer respType=mfact.getResponseType(req.getType());
		if(respType==null){
			respType=req.getType()+0x10;
		}
		IsoMessage resp=getResponse(respType);
		done=true;
		
		return resp;
		}finally{
			// Runs even when sending or parsing throws, so without keepAlive every request ends
			// with the socket closed; a failed request closes it even with keepAlive, so that a
			// late reply is not read as the next one's.
			if(!keepAlive || !done)
			{
				close();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private IsoMessage getResponse(int msgType)
	throws IOException, ParseException{
		connect();
		if(!isConnected())
			throw new IOException("Connection error.");
		InputStream strm=null;
		if(strmLogger!=null){
			strm=new InputStreamLogFilter(readSocketInput(getSocket().getInputStream()));
		}else{
			strm=readSocketInput(getSocket().getInputStream());
		}
		// The factory is shared with request encoding, so its own custom fields are saved here and
		// restored in the finally even when parsing throws.
		Map<Integer, CustomField> reqCustomFields=mfact.getCustomFields();
		try{
			mfact.setCustomFields(getResponseCustomFields());
			return mfact.parseMessageStream(strm, msgType,getLengthBytes(),isUseBinaryLength());
		}finally{
			mfact.setCustomFields(reqCustomFields);
			if(strmLogger!=null){
				// Logs the bytes the parser pulled through the filter, which include the length
				// header put back by readSocketInput.
				strmLogger.logResponse(((InputStreamLogFilter)strm).getLoggedData());
			}
		}
	}

	protected void send(byte[] buf)
	throws UnknownHostException,IOException{
		OutputStream strm=null;
		try{
			if(strmLogger!=null){
				strm=new OutputStreamLogFilter(getSocket().getOutputStream());
			}else{
				strm=getSocket().getOutputStream();
			}
			
			strm.write(buf);
			strm.flush();
		}finally{
			// Runs in the finally, so a failed write still logs whatever passed through the
			// filter.
			if(strmLogger!=null && strm!=null){
				strmLogger.logRequest(((OutputStreamLogFilter)strm).getLoggedData());
			}
		}
	}
	
	protected OutputStream getOutputStream(){
		return new ByteArrayOutputStream();
	}
	/**
	 * read may return fewer bytes than asked, hence the loop. End of stream before the buffer is
	 * full raises IOException with the read and wanted counts, and an empty buffer returns at
	 * once.
	 */
	protected void readBuffer(InputStream ins,byte[] buf)
	throws IOException{
		int count=buf.length;
		int readCount=0;
		while(readCount<count){
			int rc=ins.read(buf, readCount, count-readCount);
			if(rc<0) break;
			readCount+=rc;
		}
		
		if(readCount<count) {
			throw new IOException(String.format("Socket reading error, insufficient data for reading. (readed: %s/%s)", readCount,count));
		}
	}
	protected byte[] readBuffer(InputStream ins,int count)
	throws IOException{
		byte[] buf= new byte[count];
		readBuffer(ins, buf);
		
		return buf;
	}
	protected InputStream readSocketInput(InputStream ins)
	throws IOException{
		byte[] lenBuf=null;
		int count=0;
		// For example, a text header with lengthBytes 2 reads four characters such as "012C",
		// which parse as a 300-byte body.
		if(useBinaryLength){
			lenBuf=readBuffer(ins,lengthBytes);
			count=Integer.parseInt(Converter.binToHexString(lenBuf),16);
		}else{
			lenBuf=readBuffer(ins,lengthBytes*2);
			count=Integer.parseInt(new String(lenBuf),16);
		}
		if(count<0){
			throw new IOException(String.format("Socket reading error, invalid message size. (size: %s)", count));
		}
		log.info(String.format("Parse message size : size=%d .", count));
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		// The header is written back ahead of the body because the parser is given lengthBytes too
		// and reads the header itself.
		bos.write(lenBuf);
		// A zero length gives an empty chunk and skips the loop, leaving only the header.
		byte[] chunk=new byte[Math.min(count, READ_CHUNK_SIZE)];
		int readCount=0;
		while(readCount<count){
			int rc=ins.read(chunk, 0, Math.min(chunk.length, count-readCount));
			if(rc<0) break;
			bos.write(chunk, 0, rc);
			readCount+=rc;
		}
		if(readCount<count) {
			throw new IOException(String.format("Socket reading error, insufficient data for reading. (readed: %s/%s)", readCount,count));
		}
		// The whole message is in memory before parsing, so the parser never waits on the socket.
		return new ByteArrayInputStream(bos.toByteArray());
	}
	
	public MessageFactory<IsoMessage> getMessageFactory() throws IOException {
		return mfact;
	}

	public boolean isUseBinaryLength() {
		return useBinaryLength;
	}

	public void setUseBinaryLength(boolean useBinaryLength) {
		this.useBinaryLength = useBinaryLength;
	}

	public int getLengthBytes() {
		return lengthBytes;
	}

	public void setLengthBytes(int lengthBytes) {
		this.lengthBytes = lengthBytes;
	}
	
	public Map<Integer, CustomField> getResponseCustomFields() {
		return responseCustomFields;
	}

	public void setResponseCustomFields(Map<Integer, CustomField> responseCustomFields) {
		this.responseCustomFields = responseCustomFields;
	}

	public void connect() throws UnknownHostException,IOException{
		getSocket();
	}
	protected Socket getSocket() throws UnknownHostException,IOException{
		// Options must be set before connect. The read timeout makes blocking reads throw
		// SocketTimeoutException.
		// The field is set only once connected, so a failed connect is tried again next time.
		if(socket==null){
			Socket s=new Socket();
			s.setSendBufferSize(sendBufferSize);
			s.setSoTimeout(readingTimeout);
			s.setTcpNoDelay(tcpNoDelay);
			s.connect(new InetSocketAddress(host,port),connectionTimeout);
			socket=s;
		}
		return socket;
	}
	protected void setSocket(Socket socket) {
		this.socket = socket;
	}
	public String getHost() {
		return host;
	}
	public int getPort() {
		return port;
	}

	/**
	 * Read only in request's finally: a successful request leaves the socket open when this is
	 * true.
	 */
	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadingTimeout() {
		return readingTimeout;
	}

	public void setReadingTimeout(int readingTimeout) {
		this.readingTimeout = readingTimeout;
	}

	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}

	public void setTcpNoDelay(boolean tcpNoDelay) {
		this.tcpNoDelay = tcpNoDelay;
	}

	public int getSendBufferSize() {
		return sendBufferSize;
	}

	public void setSendBufferSize(int sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}
}
