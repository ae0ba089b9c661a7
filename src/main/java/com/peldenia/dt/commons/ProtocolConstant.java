/*
 * Holds integer codes for a socket protocol: the port, the protocol version, a client type number
 * and, in the nested command class, the command codes. This int CLIENT_TYPE differs from the
 * String CLIENT_TYPE in Constants, so qualify it by class.
 */
package com.peldenia.dt.commons;

public final class ProtocolConstant {
    public static final int EMPTY_LENGTH = 0;
    public static final int MC_SOCKET_PORT = 9966;
    /**
     * PROTOCOL_VERSION
     */
    public static final int PROTOCOL_VERSION = 1;
    /**
     * CLIENT_TYPE
     */
    public static final int CLIENT_TYPE = 21;

    /**
     * Connection control uses 0 to 3. Message commands use 0x10 and 0x11, which are 16 and 17, and
     * the custom command 0x20, which is 32. All values are distinct.
     */
    public static final class command {
        /**
         * CMD_HEART_BEAT
         */
        public final static int CMD_HEART_BEAT = 0;
        /**
         * CMD_CONNECT_MSG
         */
        public final static int CMD_CONNECT_MSG = 1;
        /**
         * CMD_CONNECT_RESP_MSG
         */
        public final static int CMD_CONNECT_RESP_MSG = 2;
        /**
         * CMD_KICKOFF_MSG
         */
        public final static int CMD_KICKOFF_MSG = 3;
        /**
         * CMD_COMMON_MSG
         */
        public final static int CMD_COMMON_MSG = 0X10;
        /**
         * CMD_CLASS_MSG
         */
        public final static int CMD_CLASS_MSG = 0X11;

        /**
         * 一级命令：自定义信息（比如需要找服务器取某些不能保存的数据）
         */
        public final static int CMD_CUSTOM_MSG = 0x20;
    }
}
