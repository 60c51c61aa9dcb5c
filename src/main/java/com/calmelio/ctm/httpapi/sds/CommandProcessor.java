/*
 * Maps API command names of the form group.action to command objects, maps thrown errors to
 * numeric codes, and adjusts one setting at startup. initializeCommandMap fills the commands field
 * inherited from the base processor, creating exactly one instance per name. initSettings first
 * lets the base class initialize, then rewrites the desktop invitation template so its
 * <EXTERNALNAME> placeholder holds the configured external name.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.settings.ISettingsWriter;
import com.calmelio.ctm.httpapi.AbstractCommandProcessor;
import com.calmelio.ctm.httpapi.errors.ErrorCodeMap;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.StringUtils;

import java.util.HashMap;
import java.util.logging.Level;

public class CommandProcessor extends AbstractCommandProcessor {
	private static final long serialVersionUID = 1L;

	protected void initializeCommandMap() {
		// 76 equals the number of entries below. HashMap rounds it up to a 128-slot table, which
		// with load factor 1.0 holds 128 entries before it resizes.
		commands = new HashMap<>(76, 1.0f);

		commands.put("authentication.createsession", new CreateSessionCommand());
		commands.put("authentication.getsessionattributes", new GetSessionAttributesCommand());
		commands.put("authentication.loginmeeting", new LoginMeetingCommand());
		commands.put("authentication.loginmoderator", new LoginModeratorCommand());
		commands.put("authentication.loginparticipant", new LoginParticipantCommand());
		commands.put("authentication.loginstreaming", new LoginStreamingCommand());
		commands.put("authentication.loginrecording", new LoginRecordingCommand());
		commands.put("authentication.loginuser", new LoginUserCommand());
		commands.put("authentication.logoutmeeting", new LogoutMeetingCommand());
		commands.put("authentication.logoutuser", new LogoutUserCommand());

		commands.put("confroom.keepalive", new KeepAliveCommand());
		// Uses the participant CUID check. The moderation.changeparticipantlayout entry maps the
		// same logic to its subclass, which uses the moderator check instead.
		commands.put("confroom.changelayout", new ChangeLayoutCommand());
		commands.put("confroom.invite", new InviteCommand());
		commands.put("confroom.invitationstatus", new InvitationStatusCommand());
		commands.put("confroom.setcookie", new SetCookieCommand());
		commands.put("confroom.disconnect", new DisconnectCommand());
		commands.put("confroom.enablestreaming", new EnableStreamingCommand());
		commands.put("confroom.callme", new CallMeCommand());
		commands.put("confroom.callmestatus", new CallMeStatusCommand());
		commands.put("confroom.disconnectme", new DisconnectMeCommand());
		commands.put("confroom.meetinginfo", new MeetingInfoCommand());
		commands.put("confroom.raisehand", new RaiseHandCommand());
		commands.put("confroom.lowerhand", new LowerHandCommand());
		commands.put("confroom.switchtosdvideo", new SwitchToSDVideoCommand());
		// The same action name exists under moderation, but that entry maps to a different class,
		// EnableNoSelfSeeCommand.
		commands.put("confroom.enablenoselfsee", new EnableMyNoSelfSeeLayoutCommand());
		commands.put("confroom.enablevideoframetitles", new EnableMyVideoFrameTitlesCommand());
		commands.put("confroom.draganddrop", new DragAndDropInMyLayoutCommand());
		commands.put("confroom.zoomtoparticipant", new ZoomToParticipantCommand());
		commands.put("confroom.startwebsharing", new StartWebSharingCommand());
		commands.put("confroom.stopwebsharing", new StopWebSharingCommand());
		commands.put("confroom.updatewebsharing", new UpdateWebSharingCommand());
		commands.put("confroom.sendchat", new SendChatCommand());

		commands.put("directory.getterminal", new GetTerminalCommand());
		commands.put("directory.listterminals", new ListTerminalsCommand());
		commands.put("directory.listusers", new ListUsersCommand());
		commands.put("directory.searchcontacts", new SearchContactsCommand());
		commands.put("directory.getvirtualroom", new GetVirtualRoomCommand());

		commands.put("general.version", new VersionCommand());
		commands.put("general.getglobalsettings", new GetGlobalSettingsCommand());

		commands.put("meeting.getaccessinfo", new MeetingAccessInfoCommand());
		commands.put("meeting.listparticipants", new ListParticipantsCommand());
		commands.put("meeting.getparticipantinfo", new GetParticipantInfoCommand());
		commands.put("meeting.findmeetingbyparticipant", new FindMeetingByParticipantCommand());
		commands.put("meeting.getparticipantlayout", new GetParticipantLayoutCommand());

		commands.put("moderation.blockvideo", new BlockVideoCommand());
		commands.put("moderation.kill", new KillCommand());
		commands.put("moderation.lockconference", new LockCommand());
		commands.put("moderation.mute", new MuteCommand());
		commands.put("moderation.mutemediachannel", new MuteMediaChannelCommand());
		commands.put("moderation.muteall", new MuteAllCommand());
		commands.put("moderation.setwaitingroomstate", new SetWaitingRoomStateCommand());
		commands.put("moderation.terminate", new TerminateCommand());
		commands.put("moderation.unblockvideo", new UnblockVideoCommand());
		commands.put("moderation.unlockconference", new UnlockCommand());
		commands.put("moderation.unmute", new UnmuteCommand());
		commands.put("moderation.unmutemediachannel", new UnmuteMediaChannelCommand());
		commands.put("moderation.unmuteall", new UnmuteAllCommand());
		commands.put("moderation.startrecording", new StartRecordingCommand());
		commands.put("moderation.stoprecording", new StopRecordingCommand());
		commands.put("moderation.listrecordingcategories", new ListRecordingCategoriesCommand());
		commands.put("moderation.hidevideoframetitle", new HideVideoFrameTitleCommand());
		commands.put("moderation.showvideoframetitle", new ShowVideoFrameTitleCommand());
		commands.put("moderation.enabledynamiclayout", new EnableDynamicLayoutCommand());
		commands.put("moderation.enablenoselfsee", new EnableNoSelfSeeCommand());
		commands.put("moderation.setlayoutgeometry", new SetLayoutGeometryCommand());
		commands.put("moderation.draganddrop", new DragAndDropParticipantCommand());
		// This class name is spelled with an extra l. Keys and class names here must match the
		// declared names exactly.
		commands.put("moderation.changeparticipantlayout", new ChangeParticipantlLayoutCommand());
		commands.put("moderation.setlecturer", new SetLecturerCommand());
		commands.put("moderation.unsetlecturer", new UnsetLecturerCommand());
		commands.put("moderation.getdialplaninfo", new GetDialPlanInfoCommand());
		commands.put("moderation.sendfecc", new SendFECCCommand());

		commands.put("slider.getsessioninfo", new GetSliderSessionInfoCommand());
		commands.put("slider.listsessions", new ListSliderSessionsCommand());

		commands.put("schedule.getscheduleinfo", new GetScheduleInfo());
		commands.put("schedule.getterminalschedule", new GetTerminalSchedule());
		commands.put("schedule.getuserschedule", new GetUserSchedule());
	}

	protected int findErrorCode(Throwable error) {
		// Uses ErrorCodeMap's static lookup, so this processor adds no mapping of its own.
		return ErrorCodeMap.findErrorCode(error);
	}

	@Override
	protected void initSettings(ISettingsMgr settings) {
		// The base settings are initialized before the invitation template is touched.
		super.initSettings(settings);

		try {
			String sProperty = settings.getProperty("invitation", "desktop", null);
			if (null != sProperty) {
				// The stored template is unescaped before the search. After the replacement it is
				// escaped again with escapeUnicode, then written back.
				sProperty = StringUtils.unescape(sProperty);
				int ind = sProperty.indexOf("<EXTERNALNAME>");
				// Nothing is written unless the placeholder is present and externalname is set.
				// After one rewrite, later startups find no placeholder and leave the value alone.
				if (ind >= 0) {
					String sExternalName = settings.getProperty("settings", "externalname", null);
					if (null != sExternalName) {
						// Only one trailing slash is removed; a name ending in two slashes keeps
						// one.
						if (sExternalName.endsWith("/")) {
							sExternalName = sExternalName.substring(0, sExternalName.length() - 1);
						}
						sProperty = sProperty.replace("<EXTERNALNAME>", sExternalName);
						ISettingsWriter writer = settings.getSettingsWriter();
						writer.setProperty("invitation", "desktop", StringUtils.escapeUnicode(sProperty));
						// commit makes the value set through the writer take effect in the stored
						// settings.
						writer.commit();
					}
				}
			}
		} catch (Throwable e) {
			// Catching Throwable means any failure, Errors included, is only logged and does not
			// abort initSettings.
			DebugHelper.logger.log(Level.SEVERE, "Error during settings initialization", e);
		}
	}
}
