package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Delete_StreamingInfo_Request</b> message
 */
public class DeleteStreamingInfoRequest extends AbstractStreamingListRequest {
}
