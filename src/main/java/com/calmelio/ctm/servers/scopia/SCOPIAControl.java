/*
 * Drives a SCOPIA-type conferencing server through its XML API: most operations build one request
 * object, fill it from the arguments and pass it to the inherited send along with the exception
 * class the caller expects, then turn the typed response into the generic Conference, Participant
 * or Layout model. Server failures arrive as CommandFailureException or ConnectionException
 * causes, and the two translateError overrides map them to specific ConferenceException
 * subclasses. Several operations catch those subclasses so that an already-ended meeting or an
 * already-gone participant counts as success. Connection setup and keep-alive both query the
 * maximum-calls resource, which also refreshes the cached server version.
 */
package com.calmelio.ctm.servers.scopia;

import com.calmelio.ctm.conference.CallStatus;
import com.calmelio.ctm.conference.Conference;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IMediaChannel;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceControlNotAvailableException;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotAuthorizedException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ConferencePasswordException;
import com.calmelio.ctm.conference.errors.DragAndDropCoordinatesException;
import com.calmelio.ctm.conference.errors.MeetingTypeMismatchException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.scopia.ConferenceInfo;
import com.calmelio.ctm.scopia.Connector;
import com.calmelio.ctm.scopia.LayoutInfo;
import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.scopia.ParticipantInfo;
import com.calmelio.ctm.scopia.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.scopia.xmlapi.actions.DeleteParticipantRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.FECCRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.InviteParticipantRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.LockConferenceRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.MovePartInLayoutsRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.MuteParticipantRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.MuteUnmuteAllAudioRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.ParticipantSetOutLayoutRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.ReleaseConferenceControlRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.SendIMCIRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.SetDynamicLayoutRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.SetLayoutNoSelfSeeRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.SetLayoutParamsRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.SetLecturerRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.SetWaitingRoomStateRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.ShowFrameTitleOnOffRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.TakeConferenceControlRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.TakeConferenceControlResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.TerminateConferenceRequest;
import com.calmelio.ctm.scopia.xmlapi.actions.UnsetLecturerRequest;
import com.calmelio.ctm.scopia.xmlapi.info.GetConfGIDByNameRequest;
import com.calmelio.ctm.scopia.xmlapi.info.GetConfGIDByNameResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceInfoRequest;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceInfoResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceListRequest;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceListResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceVideoInfoRequest;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceVideoInfoResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetParticipantInfoRequest;
import com.calmelio.ctm.scopia.xmlapi.info.GetParticipantInfoResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetParticipantListRequest;
import com.calmelio.ctm.scopia.xmlapi.info.GetParticipantListResponse;
import com.calmelio.ctm.scopia.xmlapi.resources.GetMaxCallsRequest;
import com.calmelio.ctm.scopia.xmlapi.resources.GetMaxCallsResponse;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.XMLServerControl;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.errors.ServerPasswordException;
import com.calmelio.ctm.servers.errors.ServerVersionException;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SCOPIA control class.
 */
public class SCOPIAControl
    extends XMLServerControl
    implements ISCOPIAControl
{

    /**
     * Shared call status that callParticipants gives to the participants it returns right after
     * the invite is sent, before the server reports a real state. It reports the Created state,
     * with null details and a null disconnect reason.
     */
    private static final ICallStatus INVITED = new ICallStatus()
	{
		public String getDetails()
		{
			return null;
		}

		public String getDisconnectReason()
		{
			return null;
		}

		public State getState()
		{
			return State.Created;
		}
	};

    /**
     * MCU version reported by the last GetMaxCalls response; it stays null until
     * checkServerVersion first succeeds.
     */
    protected String m_sServerVersion;

    @Override
    public void configureServer(IServerConfig newConfig, IServerConfig oldConfig)
    {

    }

    @Override
    public IServerConfig getServerConfig()
    {
        return null;
    }

    @Override
    public String getServerVersion()
    {
        return m_sServerVersion;
    }

    public void configureConference(IConference conference) throws ConferenceException
    {
        throw new ConferenceException("IConferenceControl#configureConference in not implemented in "
                + getClass().getName());
    }

    public String createConference(IConference conference) throws ConferenceException
    {
        throw new ConferenceException(
                "IConferenceControl#createConference in not implemented in " + getClass().getName());
    }

    public IConference getConference(String sConfGID) throws ConferenceException
    {
        // Makes two round trips: first the conference summary, then its layouts through
        // getVideoLayouts. A failure in either call propagates as a ConferenceException, and
        // nothing is returned in that case.
        GetConferenceInfoRequest confInfoRequest = new GetConferenceInfoRequest();
        confInfoRequest.setConfGID(sConfGID);
        GetConferenceInfoResponse confInfoResponse = send(confInfoRequest, ConferenceException.class);

        ConferenceInfo confInfo = confInfoResponse.getConferenceInfo();
        // The summary is converted first so that the layouts can be attached to the same
        // Conference object before it is returned.
        Conference conference = parseConferenceInfo(confInfo);
        // detailed layout information...
        Layout[] layouts = getVideoLayouts(sConfGID);
        conference.setVideoLayouts(layouts);
        return conference;
    }

    public IConference getConference(String sDialNumber, char[] confPwd)
        throws ConferenceException
    {
        // Resolves the dial number and password to a conference GID, then delegates, so this path
        // costs three server requests in all.
        String sConfGID = getConferenceID(sDialNumber, confPwd);
        return getConference(sConfGID);
    }

    @Override
    public Layout[] getVideoLayouts(String sConfGID) throws ConferenceException
    {
        GetConferenceVideoInfoRequest videoInfoRequest = new GetConferenceVideoInfoRequest();
        videoInfoRequest.setConfGID(sConfGID);
        // Asks for the reduced layout description rather than full video information, as
        // getLayoutInfo also does.
        videoInfoRequest.setFullInfo(false);
        GetConferenceVideoInfoResponse videoInfoResponse = send(videoInfoRequest, ConferenceException.class);

        return videoInfoResponse.getLayoutInfoList();
    }

    public String getConferenceID(String sDialNumber, char[] confPwd) throws ConferenceException
    {
        GetConfGIDByNameRequest request = new GetConfGIDByNameRequest();
        request.setConfName(sDialNumber);
        // The password goes to the server together with the name, so a wrong password is reported
        // by the server rather than checked here.
        request.setConfPassword(confPwd);
        GetConfGIDByNameResponse response = send(request, ConferenceException.class);
        return response.getConfGID();
    }

    public Collection<IConference> listConferences()
        throws ConferenceException
    {
        try
        {
            // The whole body sits in the try so that a rejected list request can be recognised as
            // a credentials problem for the whole XML API connection.
            GetConferenceListResponse response =
                send(new GetConferenceListRequest(), ConferenceException.class);
            ConferenceInfo[] conferences = response.getConferenceList();
            // An empty server list yields a fresh, empty, modifiable list rather than null.
            if (conferences.length > 0)
            {
                ArrayList<IConference> ret = new ArrayList<IConference>(conferences.length);
                for (ConferenceInfo confInfo : conferences)
                    ret.add(parseConferenceInfo(confInfo));
                return ret;
            }
            return new ArrayList<IConference>(0);
        }
        catch (ConferenceException e)
        {
            Throwable cause = e.getCause();
            // The ConferenceException produced by send keeps the server's CommandFailureException
            // as its cause, so the server's return value can be inspected here.
            if (null != cause && cause instanceof CommandFailureException) {
                String sRetValue = ((CommandFailureException)cause).getReturnValue();
                // Example: a return value of "NoPermission" means the API login itself was
                // refused, so the whole connection is dropped with a ServerPasswordException
                // instead of only failing this call.
                if (null != sRetValue && sRetValue.equals("NoPermission"))
                {
                    // invalid credentials
                    ServerPasswordException error = new ServerPasswordException("Invalid credentials for MCU XML API", e.getCause());
                    disconnect(error);
                    // Rewrapped in a ConferenceException so that callers still see the exception
                    // type this method declares, with the password error as the cause.
                    throw new ConferenceException(error.getMessage(), error);
                }
            }
            // Any other failure, including a CommandFailureException with another return value, is
            // rethrown unchanged.
            throw e;
        }
    }

    public void terminateConference(String confGID) throws ConferenceException
    {
        TerminateConferenceRequest request = new TerminateConferenceRequest();
        request.setConfGID(confGID);
        try
        {
            // A ConferenceNotFoundException from here is swallowed, so terminating an
            // already-ended meeting succeeds silently; other failures still propagate.
            send(request, ConferenceException.class);
        }
        catch (ConferenceNotFoundException e)
        {
            // meeting already terminated, nothing to be done
        }
    }

    @Override
    public void terminateConferenceByParticipant(String sConfGID, String partName, String PID) throws ConferenceException
    {
        TerminateConferenceRequest request = new TerminateConferenceRequest();
        request.setConfGID(sConfGID);
        // The participant name takes precedence over the PID. If both are null, only the
        // conference GID is sent.
        if (partName != null)
            request.setParticipantName(partName);
        else if (PID != null)
            request.setPID(PID);
        try
        {
            send(request, ConferenceException.class);
        }
        catch (ConferenceNotFoundException e)
        {
            // meeting already terminated, nothing to be done
        }
    }

    public void lockConference(String confGID) throws ConferenceException
    {
        // Unlike unlockConference, locking does not swallow ConferenceNotFoundException, so
        // locking a missing meeting fails.
        LockConferenceRequest request = new LockConferenceRequest(confGID, true);
        send(request, ConferenceException.class);
    }

    public void unlockConference(String confGID) throws ConferenceException
    {
        LockConferenceRequest request = new LockConferenceRequest(confGID, false);
        try
        {
            send(request, ConferenceException.class);
        }
        catch (ConferenceNotFoundException e)
        {
            // meeting already terminated, nothing to be done
        }
    }

    @Override
    public void enableNoSelfSeeLayoutMode(String sConfGID, String sLID, String sPID, boolean bEnable) throws ConferenceException
    {
        SetLayoutNoSelfSeeRequest request = new SetLayoutNoSelfSeeRequest();
        request.setConfGID(sConfGID);
        // A non-null layout ID targets that shared layout; otherwise the participant ID selects
        // that participant's personal layout. The same choice appears in the other layout setters
        // here.
        if (null != sLID)
            request.setLayoutID(sLID);
        else
            request.setParticipantID(sPID);
        request.setNSSEnabled(bEnable);
        send(request, ConferenceException.class);
    }

    @Override
    public void setDynamicLayoutMode(String sConfGID, String sLID, String sPID, Layout.DynamicMode mode) throws ConferenceException
    {
        SetDynamicLayoutRequest request = new SetDynamicLayoutRequest();
        request.setConfGID(sConfGID);
        if (null != sLID)
            request.setLayoutID(sLID);
        else
            request.setParticipantID(sPID);
        // The mode object is passed as given; no check is made here that it is allowed for the
        // chosen layout.
        request.setDynamicMode(mode);
        send(request, ConferenceException.class);
    }

    @Override
    public void setLayoutGeometry(String sConfGID, String sLID, String sPID, int geometryType) throws ConferenceException
    {
        SetLayoutParamsRequest setLayoutParamsRequest = new SetLayoutParamsRequest();
        setLayoutParamsRequest.setConfGID(sConfGID);
        if (null != sLID)
            setLayoutParamsRequest.setLayoutID(sLID);
        else
            setLayoutParamsRequest.setParticipantID(sPID);

        // The geometry preset type is a server-defined integer and is forwarded without
        // validation.
        setLayoutParamsRequest.setVideoGeometryPresetType(geometryType);
        send(setLayoutParamsRequest, ConferenceException.class);
    }

    @Override
    public void setParticipantInLayout(String sConfGID, String sLID,
            String sPID, int srcSubframeIndex, int dstSubframeIndex) throws ConferenceException
    {
        MovePartInLayoutsRequest request = new MovePartInLayoutsRequest();
        request.setConfGID(sConfGID);
        // With a shared layout ID, sPID is sent as the originator of the move. Without one, sPID
        // names the personal layout being edited.
        if (null != sLID)
        {
            request.setLayoutID(sLID);
            request.setOriginatorPID(sPID);
        }
        else
            request.setPersonalLayoutID(sPID);
        // This overload moves by subframe index on both sides, for example from subframe 2 to
        // subframe 0.
        request.setSrcSubFrameIndex(srcSubframeIndex);
        request.setDestSubFrameIndex(dstSubframeIndex);
        send(request, ConferenceException.class);
    }

    @Override
    public void setParticipantInLayout(String sConfGID, String sLID,
            String sPID, int[] srcCoordinates, int[] dstCoordinates) throws ConferenceException
    {
        MovePartInLayoutsRequest request = new MovePartInLayoutsRequest();
        request.setConfGID(sConfGID);
        if (null != sLID)
        {
            request.setLayoutID(sLID);
            request.setOriginatorPID(sPID);
        }
        else
            request.setPersonalLayoutID(sPID);
        // Only the first two elements of each coordinate array are read. A shorter array throws
        // ArrayIndexOutOfBoundsException before anything is sent.
        request.setSrcCoordinates(srcCoordinates[0], srcCoordinates[1]);
        request.setDestCoordinates(dstCoordinates[0], dstCoordinates[1]);
        send(request, ConferenceException.class);
    }

    @Override
    public void setParticipantInLayout(String sConfGID, String sLID,
            String sPID, String sSrcParticipantID, int dstSubframeIndex) throws ConferenceException
    {
        MovePartInLayoutsRequest request = new MovePartInLayoutsRequest();
        request.setConfGID(sConfGID);
        if (null != sLID)
        {
            request.setLayoutID(sLID);
            request.setOriginatorPID(sPID);
        }
        else
            request.setPersonalLayoutID(sPID);
        // Here the source is a participant ID instead of a position, and the target is a subframe
        // index.
        request.setSrcPID(sSrcParticipantID);
        request.setDestSubFrameIndex(dstSubframeIndex);
        send(request, ConferenceException.class);
    }

    @Override
    public void setParticipantInLayout(String sConfGID, String sLID,
            String sPID, String sSrcParticipantID, int[] dstCoordinates) throws ConferenceException
    {
        MovePartInLayoutsRequest request = new MovePartInLayoutsRequest();
        request.setConfGID(sConfGID);
        if (null != sLID)
        {
            request.setLayoutID(sLID);
            request.setOriginatorPID(sPID);
        }
        else
            request.setPersonalLayoutID(sPID);
        request.setSrcPID(sSrcParticipantID);
        // As with the other coordinate overload, dstCoordinates needs at least two elements.
        request.setDestCoordinates(dstCoordinates[0], dstCoordinates[1]);
        send(request, ConferenceException.class);
    }

    public void setWaitingRoomState(String sConfGID, boolean bIsWaiting) throws ConferenceException
    {
        SetWaitingRoomStateRequest request = new SetWaitingRoomStateRequest();
        request.setConfGID(sConfGID);
        // The flag is forwarded as given; this method keeps no local record of the waiting-room
        // state.
        request.setIsWaiting(bIsWaiting);
        send(request, ConferenceException.class);
    }

    @Override
    public void enableVideoFrameTitle(String sConfGID, String sLayoutID, String sPID, boolean bEnable) throws ConferenceException
    {
        ShowFrameTitleOnOffRequest request = new ShowFrameTitleOnOffRequest();
        request.setConfGID(sConfGID);
        // Layout selection follows the same rule as the other layout setters: the layout ID if
        // present, otherwise the participant's personal layout.
        if (null != sLayoutID)
            request.setLayoutID(sLayoutID);
        else
            request.setParticipantID(sPID);
        request.setShowOn(bEnable);
        send(request, ConferenceException.class);
    }

    public IParticipant callParticipant(String confGID, IParticipant participant) throws ConferenceException
    {
        // Wraps the participant in a one-element array and returns the only element of the result,
        // which is the same object if it is already a Participant.
        return callParticipants(confGID, new IParticipant[] { participant })[0];
    }

    public IParticipant[] callParticipants(String confGID, IParticipant[] participants) throws ConferenceException
    {
        // a single invite request is sent; each participant overwrites the dial string
        InviteParticipantRequest request = new InviteParticipantRequest();
        request.setConfGID(confGID);
        Participant[] resp = new Participant[participants.length];
        for (int i = 0; i < participants.length; ++i)
        {
            String sProtocol = participants[i].getProtocol();
            // The protocol must equal "H.323" or "SIP" exactly, with matching case. A null
            // protocol throws NullPointerException from equals.
            if (!sProtocol.equals("H.323") && !sProtocol.equals("SIP"))
            {
                // not supported protocol...
                throw new ConferenceException(sProtocol + " protocol is not supported");
            }

            String sDialString = participants[i].getCallingAddress();
            request.setDialString(sDialString);
            request.setProtocol(sProtocol);
            String sCallRate = participants[i].getCallRate();
            // The preferred call rate is only set when the participant supplies one, so the
            // server's default rate applies otherwise.
            if (sCallRate != null)
            {
                request.setPrefCallRate(sCallRate);
            }
            // the response participants...
            resp[i] = participants[i] instanceof Participant ? (Participant)participants[i] : new Participant(participants[i]);
            resp[i].setConfGID(confGID);
            resp[i].setCallStatus(INVITED);
            // The callout ID is the dial string, because the invite response is not read for a
            // server-assigned ID.
            resp[i].setCalloutID(sDialString);
        }
        // Sent once after the loop, so an empty array still sends an invite carrying only the
        // conference GID and returns an empty array.
        send(request, ConferenceException.class);
        return resp;
    }

    public IParticipant[] callParticipants(String sDialNumber, char[] confPwd, IParticipant[] participants) throws ConferenceException
    {
        throw new ConferenceException("IConferenceControl#callParticipants(String, char[], IParticipant[]) in not implemented in " + getClass().getName());
    }

    public Collection<IParticipant> listParticipants(String confGID) throws ConferenceException
    {
        GetParticipantListRequest request = new GetParticipantListRequest();
        request.setConfGID(confGID);
        // Extended information is requested so that parseParticipantInfo can fill fields such as
        // media channels and conference type.
        request.setGetExtendedInfo(true);
        GetParticipantListResponse response = send(request, ConferenceException.class);

        ParticipantInfo[] participants = response.getParticipantList();
        // An empty participant list returns a new empty list rather than null.
        if (participants.length > 0)
        {
            ArrayList<IParticipant> ret = new ArrayList<IParticipant>();
            for (ParticipantInfo partInfo : participants)
                ret.add(parseParticipantInfo(partInfo));
            return ret;
        }
        return new ArrayList<IParticipant>(0);
    }

    public IParticipant getParticipantInfo(String confGID, String pid) throws ConferenceException
    {
        GetParticipantInfoRequest request = new GetParticipantInfoRequest();
        request.setConfGID(confGID);
        request.setPID(pid);
        // Extended information is requested here too, so that this lookup and listParticipants
        // produce the same participant fields.
        request.setExtendedInfo(true);
        GetParticipantInfoResponse response = send(request, ConferenceException.class);

        ParticipantInfo partInfo = response.getParticipantInfo();
        IParticipant participant = parseParticipantInfo(partInfo);
        return participant;
    }

    @Override
    public Layout getLayoutInfo(String sConfGID, String sLID, String sPID) throws ConferenceException
    {
        GetConferenceVideoInfoRequest videoInfoRequest = new GetConferenceVideoInfoRequest();
        videoInfoRequest.setConfGID(sConfGID);
        // Both the layout ID and the participant ID are set, even when one of them is null; the
        // server decides which one applies.
        videoInfoRequest.setLayoutID(sLID);
        videoInfoRequest.setParticipantID(sPID);
        videoInfoRequest.setFullInfo(false);
        GetConferenceVideoInfoResponse videoInfoResponse = send(videoInfoRequest, ConferenceException.class);

        LayoutInfo[] layoutInfoList = videoInfoResponse.getLayoutInfoList();
        // Returns only the first layout of the response, or null when the server returns no
        // layouts or a null list.
        return null != layoutInfoList && layoutInfoList.length > 0 ? layoutInfoList[0] : null;
    }

    public void dropParticipant(String confGID, IParticipant participant) throws ConferenceException
    {
        // Delegates with a one-element array, so it gets the same not-found handling as
        // dropParticipants.
        dropParticipants(confGID, new IParticipant[] { participant });
    }

    public void dropParticipants(String confGID, IParticipant[] participants) throws ConferenceException
    {
        DeleteParticipantRequest request = new DeleteParticipantRequest();
        request.setConfGID(confGID);
        for (IParticipant participant : participants)
            request.setParticipantID(participant.getPID());
        try
        {
            // Both a missing meeting and a missing participant count as success, so dropping is
            // idempotent; other failures propagate.
            send(request, ConferenceException.class);
        }
        catch (ConferenceNotFoundException e)
        {
            // meeting already terminated, nothing to be done
        }
        catch (ParticipantNotFoundException e)
        {
            // participant already disconnected...
        }
    }

    public void muteParticipant(String confGID, IParticipant participant) throws ConferenceException
    {
        // The constructor flag true mutes the participant; no channel type or direction is given
        // here, unlike blockParticipantVideo.
        MuteParticipantRequest request = new MuteParticipantRequest(confGID, true, participant.getPID());
        send(request, ConferenceException.class);
    }

    public void muteAllParticipants(String confGID) throws ConferenceException
    {
        MuteUnmuteAllAudioRequest request = new MuteUnmuteAllAudioRequest();
        request.setConfGID(confGID);
        // One conference-wide request; the participants are not listed or muted one by one.
        request.setMute(true);
        send(request, ConferenceException.class);
    }

    public void unmuteParticipant(String confGID, IParticipant participant)
            throws ConferenceException
    {
        // Same request as muteParticipant, with the flag false.
        MuteParticipantRequest request = new MuteParticipantRequest(confGID, false, participant.getPID());
        send(request, ConferenceException.class);
    }

    public void unmuteAllParticipants(String confGID)
            throws ConferenceException
    {
        MuteUnmuteAllAudioRequest request = new MuteUnmuteAllAudioRequest();
        request.setConfGID(confGID);
        // Mirror of muteAllParticipants, with mute set to false.
        request.setMute(false);
        send(request, ConferenceException.class);
    }

    @Override
    public void changeParticipantLayout(String sConfGID, String sParticipantID, Layout layout) throws ConferenceException
    {
        // Personal layouts are edited directly. Any other video role instead reassigns the
        // participant's outgoing view to the layout with the given ID.
        if (layout.getVideoRole() ==  Layout.VideoRole.Personal)
        {
            Layout.DynamicMode dynamicMode = layout.getDynamicMode();
            // With dynamic mode Off, the layout's current fixed geometry is applied. Any other
            // mode, including null, goes to the dynamic-layout request instead.
            if (Layout.DynamicMode.Off == dynamicMode)
            {
                SetLayoutParamsRequest setLayoutParamsRequest = new SetLayoutParamsRequest();
                setLayoutParamsRequest.setConfGID(sConfGID);
                setLayoutParamsRequest.setParticipantID(sParticipantID);
                setLayoutParamsRequest.setVideoGeometryPresetType(layout.getCurrentVideoGeometry());
                send(setLayoutParamsRequest, ConferenceException.class);
            }
            else
            {
                SetDynamicLayoutRequest setDynamicLayoutRequest = new SetDynamicLayoutRequest();
                setDynamicLayoutRequest.setConfGID(sConfGID);
                setDynamicLayoutRequest.setParticipantID(sParticipantID);
                setDynamicLayoutRequest.setDynamicMode(dynamicMode);
                send(setDynamicLayoutRequest, ConferenceException.class);
            }
        }
        else
        {
            ParticipantSetOutLayoutRequest request = new ParticipantSetOutLayoutRequest();
            request.setConfGID(sConfGID);
            request.setParticipantID(sParticipantID);
            // Only the layout's ID is used in this branch; its geometry and dynamic mode are
            // ignored.
            request.setLayoutID(layout.getID());
            send(request, ConferenceException.class);
        }
    }

    public String takeConferenceControl(String sConfGID, char[] moderatorPIN) throws ConferenceException
    {
        TakeConferenceControlRequest request = new TakeConferenceControlRequest();
        request.setConfGID(sConfGID);
        // The chair PIN is optional; with null, the request carries no chair password and the
        // server decides whether that is allowed.
        if (null != moderatorPIN)
        {
            request.setChairPassword(moderatorPIN);
        }
        TakeConferenceControlResponse response = send(request, ConferenceException.class);

        // The returned chair ID is the value that releaseConferenceControl later expects as
        // controlID.
        return response.getChairID();
    }

    public void releaseConferenceControl(String confGID, String controlID)
            throws ConferenceException
    {
        ReleaseConferenceControlRequest request = new ReleaseConferenceControlRequest();
        request.setConfGID(confGID);
        request.setChairID(controlID);
        try
        {
            // Releasing control of an ended meeting is treated as success.
            send(request, ConferenceException.class);
        }
        catch (ConferenceNotFoundException e)
        {
            // meeting already terminated, nothing to be done
        }
    }

    public void blockParticipantVideo(String confGID, IParticipant participant) throws ConferenceException
    {
        MuteParticipantRequest request = new MuteParticipantRequest();
        request.setConfGID(confGID);
        request.setPID(participant.getPID());
        // Mutes only the participant's incoming video channel, leaving audio untouched; the string
        // values must match what the server expects.
        request.setChannelMediaType("Video");
        request.setChannelDirection("In");
        request.setMute(true);
        send(request, ConferenceException.class);
    }

    public void unblockParticipantVideo(String confGID, IParticipant participant) throws ConferenceException
    {
        MuteParticipantRequest request = new MuteParticipantRequest();
        request.setConfGID(confGID);
        request.setPID(participant.getPID());
        request.setChannelMediaType("Video");
        request.setChannelDirection("In");
        // Identical to blockParticipantVideo apart from the mute flag.
        request.setMute(false);
        send(request, ConferenceException.class);
    }

    @Override
    public void setLecturer(String sConfGID, String sPID, boolean bMute) throws ConferenceException
    {
        SetLecturerRequest request = new SetLecturerRequest();
        request.setConfGID(sConfGID);
        request.setLecturerID(sPID);
        // bMute is forwarded with the lecturer assignment; this class does not interpret it.
        request.setMute(bMute);
        send(request, ConferenceException.class);
    }

    @Override
    public void unsetLecturer(String sConfGID) throws ConferenceException
    {
        UnsetLecturerRequest request = new UnsetLecturerRequest();
        request.setConfGID(sConfGID);
        try
        {
            send(request, ConferenceException.class);
        }
        catch (ConferenceException e)
        {
            Throwable cause = e.getCause();
            if (null != cause && cause instanceof CommandFailureException) {
                String sRetValue = ((CommandFailureException)cause).getReturnValue();
                // The server reports "NotInLectureMode" when no lecturer is set, so this method
                // returns normally and unsetting is idempotent; any other failure is rethrown.
                if (null != sRetValue && sRetValue.equals("NotInLectureMode"))
                {
                    // already unset...
                    return;
                }
            }
            throw e;
        }
    }

    @Override
    public void sendTextMessage(String sConfGID, String sMessage, String sPID, int iMinTime, int iMaxTime, boolean bIncludeDesktopClients, boolean bScrollingText) throws ConferenceException
    {
        SendIMCIRequest request = new SendIMCIRequest();
        request.setConfGID(sConfGID);
        request.setMessage(sMessage);
        // With a PID the message goes to one participant and the desktop-client flag is not sent.
        // Without one the message goes to the conference, and bIncludeDesktopClients is applied.
        if (null != sPID)
            request.setPID(sPID);
        else
            request.setSendToSDS(bIncludeDesktopClients);
        // Zero or negative times are left out so that server defaults apply. For example, iMinTime
        // 0 and iMaxTime 30 send only a maximum time of 30.
        if (iMinTime > 0)
            request.setMinTime(iMinTime);
        if (iMaxTime > 0)
            request.setMaxTime(iMaxTime);
        request.setScrollingText(bScrollingText);
        send(request, ConferenceException.class);
    }

    @Override
    public void sendFECC(String sConfGID, String sPID, String sAction, String sSensitivity) throws ConferenceException
    {
        FECCRequest request = new FECCRequest();
        request.setConfGID(sConfGID);
        request.setPID(sPID);
        // The action name must exactly match a FECC_Action constant. Otherwise valueOf throws
        // IllegalArgumentException, or NullPointerException for null, rather than a
        // ConferenceException.
        request.setAction(XMLAPIConstants.FECC_Action.valueOf(sAction));
        // Sensitivity is optional, but a non-null value must likewise name a FECC_Sensitivity
        // constant.
        if (null != sSensitivity)
            request.setSensitivity(XMLAPIConstants.FECC_Sensitivity.valueOf(sSensitivity));
        send(request, ConferenceException.class);
    }

    @Override
    public void onConnectionEstablished()
    {
        try
        {
            // The version check comes first, so the inherited connection handling only runs once
            // the server has answered a GetMaxCalls request.
            checkServerVersion();
            super.onConnectionEstablished();
        }
        catch (ServerVersionException e)
        {
            // Failures are logged and handled by disconnecting rather than thrown, because this
            // callback declares no checked exceptions.
            disconnect(e);
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Incompatible server version", e);
        }
        catch (ServerControlException e)
        {
            disconnect(e);
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                    "Could not retrieve meeting control server version from " + m_ServerAddress, e);
        }
    }

    @Override
    protected XMLAPIHandler createXMLAPIHandler()
    {
        // The handler is bound to this control so that it can reach this object.
        return new Connector(this);
    }

    @Override
    protected IServer.Type getServerType()
    {
        return IServer.Type.SCOPIA;
    }

    @Override
    protected void keepAlive() throws ServerControlException
    {
        // Each keep-alive is a real GetMaxCalls request, so a live connection also refreshes the
        // cached version and a failure surfaces as a ServerControlException.
        checkServerVersion();
    }

    @Override
    protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType)
    {
        // Any Notification subtype is reported as available; other types are left to the inherited
        // rule.
        if (Notification.class.isAssignableFrom(notificationType))
            return true;
        return super.isNotificationAvailable(notificationType);
    }

    public void setBase64Pwd(boolean bBase64Pwd)
    {
        // Delegates to the XML API handler, so the handler field must already be set when this is
        // called.
        m_XMLAPIHandler.setBase64Pwd(bBase64Pwd);
    }

    protected void checkServerVersion() throws ServerControlException
    {
        // ServerControlException is requested here rather than ConferenceException, so
        // translateError's conference branch does not apply to this call.
        GetMaxCallsResponse response = send(new GetMaxCallsRequest(), ServerControlException.class);
        String version = response.getMCUVersion();
        // Stores the reported version on the first call and whenever it changes; a null reported
        // version also overwrites a cached one.
        if (null == m_sServerVersion || !m_sServerVersion.equals(version))
        {
            m_sServerVersion = version;
        }
    }

    protected Conference createConferenceInfo()
    {
        // Factory hook called by parseConferenceInfo, so an override can supply a Conference
        // subclass without copying the parsing.
        return new Conference();
    }

    protected Conference parseConferenceInfo(ConferenceInfo confInfo)
    {
        Conference conference = createConferenceInfo();
        conference.setConfGID(confInfo.getGID());
        conference.setDialNumber(confInfo.getNumName());
        conference.setServicePrefix(confInfo.getServicePrefix());
        String sDesc = confInfo.getDescription();
        // The description, when present, is used as the display name; otherwise the server-side
        // name is used.
        conference.setName(null != sDesc ? sDesc : confInfo.getName());
        conference.setMaxCallRate(confInfo.getMaxBandwidth());
        conference.setMaxParticipants(confInfo.getMaxParticipants());
        // Flags are only ever set to true here, so a false value leaves whatever default the new
        // Conference has.
        if (confInfo.isPasswordProtected())
        {
            conference.setPasswordProtected(true);
        }
        if (confInfo.isChairPasswordProtected())
        {
            conference.setModeratorProtected(true);
        }
        if (confInfo.isLPPOn())
        {
            conference.setLPPOn(true);
        }
        if (confInfo.isAudioCapable())
        {
            conference.addCapability("audio");
        }
        if (confInfo.isVideoCapable())
        {
            conference.addCapability("video");
        }
        // Recording and streaming are added to every parsed conference, unlike audio and video,
        // which depend on the server's report.
        conference.addCapability("Recording");
        conference.addCapability("streaming");
        return conference;
    }

    protected Participant parseParticipantInfo(ParticipantInfo partInfo)
    {
        Participant participant = new Participant();
        participant.setCallingAddress(partInfo.getCallingAddress());
        participant.setConfGID(partInfo.getConfGID());
        participant.setPID(partInfo.getPID());
        participant.setCUID(partInfo.getCUID());
        participant.setIP(partInfo.getIPAddress());
        participant.setTPID(partInfo.getTPID());
        participant.setVisibility(partInfo.getVisibility());
        participant.setName(partInfo.getName());
        participant.setType(partInfo.getType());
        participant.setDialout(partInfo.isInvited());
        participant.setLayoutID(partInfo.getLayoutID());
        participant.setLecturer(partInfo.isLecturer());
        participant.setPresenter(partInfo.isPresenter());
        participant.setFECCEnabled(partInfo.isFECCEnabled());
        // call status
        ICallStatus.State callState = partInfo.getCallState();
        CallStatus status = new CallStatus(callState);
        // A disconnect reason is attached only for the Failed state, taken from the server's
        // connection status text.
        if (ICallStatus.State.Failed == callState)
        {
            status.setDisconnectReason(partInfo.getConnectionStatus());
        }
        participant.setCallStatus(status);
        // conf type...
        ParticipantInfo.ConfType confType = partInfo.getConfType();
        if (null != confType)
        {
            // The conference type is exposed as a generic string property rather than a typed
            // field.
            participant.setProperty("CONFTYPE", confType.toString());
        }
        //media channels...
        for (IMediaChannel channel : partInfo.getMediaChannels())
        {
            // Each channel goes through addOrUpdateMediaChannel, so the Participant decides how a
            // repeated channel is merged.
            participant.addOrUpdateMediaChannel(channel);
        }
        return participant;
    }

    @Override
    protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, String returnValue, String errorMessage)
    {
        // This branch applies when the requested class is ConferenceException or one of its
        // supertypes. A request for a narrower subclass falls through to the inherited mapping.
        if (exceptionClass.isAssignableFrom(ConferenceException.class))
        {
            Exception o = null;
            if (null != returnValue)
            {
                // Example: a return value of "PartNotFound" yields ParticipantNotFoundException,
                // which dropParticipants catches as an already-disconnected participant.
                if (returnValue.equals("ConferenceNotFound"))
                    o = new ConferenceNotFoundException(errorMessage);
                else if (returnValue.equals("BadPassword"))
                    o = new ConferencePasswordException(errorMessage);
                else if (returnValue.equals("PartNotFound"))
                    o = new ParticipantNotFoundException(errorMessage);
                else if(returnValue.equals("NotAuthorized"))
                    o = new ConferenceNotAuthorizedException(errorMessage);
                else if(returnValue.equals("NoMatchingTemplate"))
                    o = new MeetingTypeMismatchException(errorMessage);
                else if(returnValue.equals("BadCoordinates"))
                    o = new DragAndDropCoordinatesException(errorMessage);
            }
            if (null != o)
                return (EXCEPTION) o;
            // An unknown or null return value still produces a plain ConferenceException, so this
            // branch never returns null.
            return (EXCEPTION) new ConferenceException(errorMessage);
        }
        return super.translateError(exceptionClass, returnValue, errorMessage);
    }

    @Override
    protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, Throwable cause)
    {
        if (exceptionClass.isAssignableFrom(ConferenceException.class))
        {
            // A lost connection becomes ConferenceControlNotAvailableException, so callers can
            // tell it apart from a server rejecting a command.
            if (cause instanceof ConnectionException)
            {
                return (EXCEPTION) new ConferenceControlNotAvailableException(cause.getMessage(), cause);
            }
            // specific error
            if (cause instanceof CommandFailureException)
            {
                // The server's return value is mapped by the three-argument overload, which may
                // instead reach the inherited mapping and return null; hence the check below.
                EXCEPTION error = translateError(exceptionClass, ((CommandFailureException) cause).getReturnValue(), cause.getMessage());
                if (null != error)
                {
                    // The original CommandFailureException is attached as the cause when the
                    // mapped exception has none. listConferences and unsetLecturer rely on it to
                    // read the return value again.
                    if (null == error.getCause())
                        error.initCause(cause);
                    return error;
                }
            }
            // Any other cause, or a mapping that returned null, ends as a generic
            // ConferenceException that keeps the original cause.
            return (EXCEPTION) new ConferenceException(cause.getMessage(), cause);
        }
        return super.translateError(exceptionClass, cause);
    }
}
