/*
 * Response to deleting categories, with nothing beyond the generic response.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

public class DeleteRecordingCategoryResponse extends XMLResponse {
}
