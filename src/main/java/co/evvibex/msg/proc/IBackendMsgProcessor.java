package co.evvibex.msg.proc;

public interface IBackendMsgProcessor {

    ResultData transMsg(String tid, String category, String data, String clientData, String trans2Host);
}
