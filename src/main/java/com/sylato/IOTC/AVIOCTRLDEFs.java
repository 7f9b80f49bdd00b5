package com.sylato.IOTC;

/**
 * IO-control payload layouts.
 */
public class AVIOCTRLDEFs {
    /**
     * Firmware update request (0x1217): version int at 0, file type at 4, md5 length at 5, url
     * length at 6, file size int at 8, md5 text at 12 (32 bytes) and the file url at 44 (256 bytes).
     */
    public static class SMsgAVIOCtrlFirmwareUpdateReq {
        /**
         * 300 bytes, since the url field ends at 44 + 256; byte 7 is never written and stays 0.
         */
        private final byte[] data = new byte[300];

        public void setVersion(int version) {
            System.arraycopy(Packet.intToByteArray_Little(version), 0, data, 0, 4);
        }

        public void setFile_type(byte type) {
            data[4] = type;
        }

        public void setFile_md5_len(byte len) {
            data[5] = len;
        }

        public void setFile_url_len(byte len) {
            data[6] = len;
        }

        public void setFile_size(int size) {
            System.arraycopy(Packet.intToByteArray_Little(size), 0, data, 8, 4);
        }

        public void setMd5sum(byte[] md5) {
            // At most 32 bytes are copied and a shorter md5 leaves the rest 0. The length at byte
            // 5 is set separately and must match.
            System.arraycopy(md5, 0, data, 12, Math.min(md5.length, 32));
        }

        public void setFile_url(byte[] url) {
            // As with the md5: at most 256 bytes, the rest 0, and the length at byte 6 set
            // separately.
            System.arraycopy(url, 0, data, 44, Math.min(url.length, 256));
        }

        public byte[] getData() {
            return data;
        }
    }
}
