/*
 * Takes message type, subtype, tid and data, and returns ResultData.
 */
package co.evvibex.msg.proc;

public interface IBackendMsgProcessor {

    ResultData transMsg(String msgType, String msgSubType, String tid, String data, String clientData);
}
