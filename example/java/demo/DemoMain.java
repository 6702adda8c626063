/*
 * Takes the JSON request from the first argument, or a fixed sample when there is none, sends it
 * through transMsg as a 0200 message for terminal TERM0001, and prints the returned code, message
 * and data.
 */
package demo;

import co.evvibex.msg.proc.MsgProcessorByPropConf;
import co.evvibex.msg.proc.ResultData;

/**
 * 示例: 以demo-config.properties的设定发送一笔消费交易, 打印结果
 */
public class DemoMain {

    public static void main(String[] args) {
        String data = args.length > 0 ? args[0] : "{\"pan\":\"6225880012345678\",\"amount\":\"123.45\",\"trace\":\"000123\"}";
        ResultData r = new MsgProcessorByPropConf().transMsg("0200", "", "TERM0001", data, "");
        System.out.println(String.format("code=%s, message=%s, data=%s", r.getCode(), r.getMessage(), r.getData()));
    }
}
