package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoom;

/**
 * Represents a request for the server that updates user's properties. Each request must be instantiated and filled with relevant data before it
 * is sent to the server.
 * 
 */
public class UpdateUserRequest extends DirectoryRequest {

	private User user;

	/**
	 * Creates a default request instance.
	 */
	public UpdateUserRequest() {
		setMessageName("Update_User_Request");
	}

	/**
	 * Sets the user whose virtual rooms are sent to the server.
	 * 
	 * @param theUser
	 *            target user.
	 */
	public void setUser(User theUser) {
		// Throws IllegalArgumentException for a null or empty room array and leaves any earlier
		// user in place; a null user throws NullPointerException.
		VirtualRoom[] virtualRooms = theUser.getVirtualRooms();
		if (null != virtualRooms && virtualRooms.length > 0) {
			user = theUser;
		} else {
			throw new IllegalArgumentException("User has no virtual rooms to update");
		}
	}

	@Override
	protected byte[] getMessageBody() {
		if (null != user) {
			m_RequestBuilder.writeNode("UserID", user.getID());

			// Rooms are read again here rather than kept from setUser, so the array returned now
			// is what gets sent. A null array at this point throws NullPointerException.
			VirtualRoom[] virtualRooms = user.getVirtualRooms();
			for (VirtualRoom virtualRoom : virtualRooms) {
				XMLAPIHelper.writeVirtualRoomProperties("VirtualRoom", virtualRoom,
						m_RequestBuilder);
			}

			return super.getMessageBody();
		} else {
			throw new IllegalStateException("User info must be set before converting request to the byte array");
		}
	}

}
