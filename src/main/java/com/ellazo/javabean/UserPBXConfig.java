/*
 * Holds the password and four nested groups of extension settings: profile, voicemail, call
 * options and office hours. Every class here has only private fields and getters, with no setters
 * or value-taking constructors. The fields are therefore filled by something that writes private
 * fields directly, such as a reflective JSON mapper, and any key missing from the input leaves its
 * field null.
 */
package com.ellazo.javabean;

/**
 * An extension's PBX settings as the PBX sends them; field names are the JSON keys.
 */
public class UserPBXConfig {
    private String password;
    /**
     * Any of the four groups is null when its key is absent, so callers must check it before
     * calling a nested getter.
     */
    private Profile profile;
    private Voice_mail voice_mail;
    private Options options;
    private Office_hours office_hours;

    public String getPassword() {
        return password;
    }

    public Profile getProfile() {
        return profile;
    }

    public Voice_mail getVoice_mail() {
        return voice_mail;
    }

    public Options getOptions() {
        return options;
    }

    public Office_hours getOffice_hours() {
        return office_hours;
    }

    /**
     * The nested classes are static, so a mapper can create them without an outer UserPBXConfig
     * instance.
     */
    public static class Profile {
        private String first_name;
        private String last_name;
        private String gender;
        private String email;

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getGender() {
            return gender;
        }

        public String getEmail() {
            return email;
        }
    }

    public static class Voice_mail {
        /**
         * The Boolean wrappers have three states: true, false, and null for a missing key.
         * Unboxing a null into a boolean throws NullPointerException.
         */
        private Boolean enable_voicemail;
        private Boolean enable_vm_pin_auth;
        /**
         * The PIN is kept as text, so a value with leading zeros such as 0042 keeps all its
         * digits.
         */
        private String voicemail_pin;
        private String prompt_language;
        private String msg_read_out_datetime;

        public Boolean getEnable_voicemail() {
            return enable_voicemail;
        }

        public Boolean getEnable_vm_pin_auth() {
            return enable_vm_pin_auth;
        }

        public String getVoicemail_pin() {
            return voicemail_pin;
        }

        public String getPrompt_language() {
            return prompt_language;
        }

        public String getMsg_read_out_datetime() {
            return msg_read_out_datetime;
        }
    }

    public static class Options {
        private String outbound_caller_id;
        private String emergency_call_outbound_caller_id;
        /**
         * Audio and video recording have separate flags, and either one may be null on its own.
         */
        private Boolean enable_audio_record_calls;
        private Boolean enable_video_record_calls;

        public String getOutbound_caller_id() {
            return outbound_caller_id;
        }

        public String getEmergency_call_outbound_caller_id() {
            return emergency_call_outbound_caller_id;
        }

        public Boolean getEnable_audio_record_calls() {
            return enable_audio_record_calls;
        }

        public Boolean getEnable_video_record_calls() {
            return enable_video_record_calls;
        }
    }

    public static class Office_hours {
        private String office_hours_mode;
        /**
         * Each weekday has a from string and a to string, stored unparsed. Nothing here checks
         * their format or that from comes before to.
         */
        private String monday_from;
        private String monday_to;
        private String tuesday_from;
        private String tuesday_to;
        private String wednesday_from;
        private String wednesday_to;
        private String thursday_from;
        private String thursday_to;
        private String friday_from;
        private String friday_to;
        private String saturday_from;
        private String saturday_to;
        private String sunday_from;
        private String sunday_to;

        public String getOffice_hours_mode() {
            return office_hours_mode;
        }

        public String getMonday_from() {
            return monday_from;
        }

        public String getMonday_to() {
            return monday_to;
        }

        public String getTuesday_from() {
            return tuesday_from;
        }

        public String getTuesday_to() {
            return tuesday_to;
        }

        public String getWednesday_from() {
            return wednesday_from;
        }

        public String getWednesday_to() {
            return wednesday_to;
        }

        public String getThursday_from() {
            return thursday_from;
        }

        public String getThursday_to() {
            return thursday_to;
        }

        public String getFriday_from() {
            return friday_from;
        }

        public String getFriday_to() {
            return friday_to;
        }

        public String getSaturday_from() {
            return saturday_from;
        }

        public String getSaturday_to() {
            return saturday_to;
        }

        public String getSunday_from() {
            return sunday_from;
        }

        public String getSunday_to() {
            return sunday_to;
        }
    }
}
