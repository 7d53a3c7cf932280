package ee.valmero;

public final class R {

    public static final class string {
        private string() {}

        public static int nor_label = 2131952399;

        public static int notification_anonymous_relative = 2131952401;

        public static int notification_booking_text = 2131952402;

        public static int notification_booking_title = 2131952403;

        public static int notification_in_call_title = 2131952404;

        public static int notification_new_booking_instant_requests = 2131952405;

        public static int notification_new_message_document = 2131952406;

        public static int notification_new_message_picture = 2131952407;

        public static int notification_new_message_ticker = 2131952408;

        public static int notification_new_message_video = 2131952409;

        public static int notification_new_message_voice = 2131952410;

        public static int notification_uploading_pictures = 2131952411;

        public static int notification_uploading_videos = 2131952412;

        public static int or = 2131952415;

        public static int package_already_activated = 2131952416;

        public static int package_details_cover_invoice_needed_by_employer = 2131952417;

        public static int package_details_cover_pre_authorization_required = 2131952418;

        public static int package_details_cover_pre_authorization_required_with_link = 2131952419;

        public static int package_details_cover_read_more = 2131952420;

        public static int package_details_coverage_rate = 2131952421;

        public static int package_details_deductible = 2131952422;

        public static int package_details_limits = 2131952423;

        public static int package_details_title = 2131952424;

        public static int package_picker_consent = 2131952425;

        public static int package_picker_consent_required = 2131952426;

        public static int package_picker_failed_sending = 2131952427;

        public static int package_picker_info = 2131952428;

        public static int package_picker_package_required = 2131952429;

        public static int package_picker_pick = 2131952430;

        public static int package_picker_request_rejected = 2131952431;

        public static int package_picker_send = 2131952432;

        public static int package_picker_title = 2131952433;

        public static int package_processing = 2131952434;

        public static int password_input = 2131952435;

        public static int password_mismatch = 2131952436;

        public static int password_required = 2131952437;

        public static int password_requirements = 2131952438;

        public static int pay_button = 2131952444;

        public static int permissions_required = 2131952445;

        public static int pharmacist_process_title = 2131952446;

        public static int pharmacy_redirect_accept = 2131952447;

        public static int pharmacy_redirect_consents_title = 2131952448;

        public static int pharmacy_redirect_data_processing_consents = 2131952449;

        public static int pharmacy_redirect_data_sharing_consents = 2131952450;

        public static int pharmacy_redirect_info = 2131952451;

        public static int pick_consultant = 2131952452;

        public static int pick_consultant_title = 2131952453;

        public static int pick_mental_service_ai_counsellor_description = 2131952454;

        public static int pick_mental_service_ai_counsellor_title = 2131952455;

        public static int pick_mental_service_audiobooks = 2131952456;

        public static int pick_mental_service_coaching_topics = 2131952457;

        public static int pick_mental_service_description = 2131952458;

        public static int pick_mental_service_do_test_action = 2131952459;

        public static int pick_mental_service_do_test_action_description = 2131952460;

        public static int pick_mental_service_follow_up_action = 2131952461;

        public static int pick_mental_service_follow_up_action_description = 2131952462;

        public static int pick_mental_service_my_profile_action = 2131952463;

        public static int pick_mental_service_my_profile_action_description = 2131952464;

        public static int pick_mental_service_talk_to_a_consultant_action = 2131952465;

        public static int pick_mental_service_talk_to_a_consultant_action_description = 2131952466;

        public static int pick_mental_service_title = 2131952467;

        public static int pol_label = 2131952468;

        public static int policies_list_tab = 2131952469;

        public static int prescription_list_item_date_issued = 2131952470;

        public static int prescription_list_item_disclaimer_canceled = 2131952471;

        public static int prescription_list_item_no_prescriptions_message = 2131952472;

        public static int prescription_list_item_prescription_number = 2131952473;

        public static int prescription_list_item_renew = 2131952474;

        public static int prescription_list_item_select_prescription_to_renew = 2131952475;

        public static int prescription_list_item_show_active = 2131952476;

        public static int prescription_list_item_show_all = 2131952477;

        public static int prescription_list_item_status = 2131952478;

        public static int prescription_list_item_status_booked_by_operator = 2131952479;

        public static int prescription_list_item_status_booked_by_pharmacy = 2131952480;

        public static int prescription_list_item_status_cancelled = 2131952481;

        public static int prescription_list_item_status_created = 2131952482;

        public static int prescription_list_item_status_sold = 2131952483;

        public static int prescription_list_item_substance = 2131952484;

        public static int prescription_list_item_valid_until = 2131952485;

        public static int prescription_renewal_process_title = 2131952486;

        public static int price = 2131952487;

        public static int problems_ADDICTION = 2131952488;

        public static int problems_ANGER = 2131952489;

        public static int problems_ANXIETY = 2131952490;

        public static int problems_BURNOUT = 2131952491;

        public static int problems_COGNITION = 2131952492;

        public static int problems_CRISES = 2131952493;

        public static int problems_DEVELOP = 2131952494;

        public static int problems_EATING = 2131952495;

        public static int problems_FAMILY = 2131952496;

        public static int problems_GRIEF = 2131952497;

        public static int problems_IRRITABILITY = 2131952498;

        public static int problems_LONELINESS = 2131952499;

        public static int problems_LSE = 2131952500;

        public static int problems_MOOD = 2131952501;

        public static int problems_MOTIVATION = 2131952502;

        public static int problems_OTHER = 2131952503;

        public static int problems_PAIN = 2131952504;

        public static int problems_SELF_HARM = 2131952505;

        public static int problems_SLEEP = 2131952506;

        public static int problems_STRESS = 2131952507;

        public static int problems_SUICIDALITY = 2131952508;

        public static int problems_TRAUMA = 2131952509;

        public static int problems_WORK = 2131952510;

        public static int processing = 2131952511;

        public static int profile_activate_promo_code = 2131952512;

        public static int profile_add_employer = 2131952513;

        public static int profile_choose_app_title = 2131952514;

        public static int profile_country = 2131952515;

        public static int profile_current_employer = 2131952516;

        public static int profile_data_sharing_consent = 2131952517;

        public static int profile_data_storage_time_consent = 2131952518;

        public static int profile_disable_successfully_2fa_auth = 2131952519;

        public static int profile_disable_successfully_chat_notification = 2131952520;

        public static int profile_disable_successfully_totp_auth = 2131952521;

        public static int profile_disclaimer = 2131952522;

        public static int profile_edit_button = 2131952523;

        public static int profile_email = 2131952524;

        public static int profile_email_taken = 2131952525;

        public static int profile_enable_2fa_auth = 2131952526;

        public static int profile_enable_chat_notification = 2131952527;

        public static int profile_enable_successfully_2fa_auth = 2131952528;

        public static int profile_enable_successfully_chat_notification = 2131952529;

        public static int profile_enable_successfully_totp_auth = 2131952530;

        public static int profile_enable_totp_auth = 2131952531;

        public static int profile_first_name = 2131952532;

        public static int profile_generate_new_verification_code = 2131952533;

        public static int profile_install_app_info = 2131952534;

        public static int profile_last_name = 2131952535;

        public static int profile_logout = 2131952536;

        public static int profile_phone = 2131952537;

        public static int profile_picture_description = 2131952538;

        public static int profile_resend_verification_code = 2131952539;

        public static int profile_share_promo_code = 2131952540;

        public static int profile_title = 2131952541;

        public static int profile_tos_and_privacy_policy_consent = 2131952542;

        public static int profile_totp_verification_code = 2131952543;

        public static int profile_update_button = 2131952544;

        public static int profile_verification_code = 2131952545;

        public static int profile_verification_code_info = 2131952546;

        public static int profile_verified_successfully = 2131952547;

        public static int profile_verify_code_button = 2131952548;

        public static int profile_verify_phone_number_button = 2131952549;

        public static int profile_verify_phone_number_info = 2131952550;

        public static int project_id = 2131952551;

        public static int questionnaire_results = 2131952552;

        public static int questionnaire_results_close = 2131952553;

        public static int questionnaire_results_read_more = 2131952554;

        public static int questionnaire_results_reset = 2131952555;

        public static int questionnaire_score_long = 2131952556;

        public static int questionnaire_score_short = 2131952557;

        public static int questionnaire_submit_only_customer = 2131952558;

        public static int rate_button = 2131952561;

        public static int rate_symptom_check_additional_comment = 2131952562;

        public static int rate_symptom_check_condition_lookup = 2131952563;

        public static int rate_symptom_check_rating = 2131952564;

        public static int rate_symptom_check_send = 2131952565;

        public static int rate_symptom_check_title = 2131952566;

        public static int refresh = 2131952567;

        public static int region = 2131952568;

        public static int region_ee = 2131952569;

        public static int region_fi = 2131952570;

        public static int region_lt = 2131952571;

        public static int region_lv = 2131952572;

        public static int region_pl = 2131952573;

        public static int register_back_to_login = 2131952574;

        public static int register_button = 2131952575;

        public static int register_confirm_password = 2131952576;

        public static int register_email = 2131952577;

        public static int register_failed = 2131952578;

        public static int register_first_name = 2131952579;

        public static int register_last_name = 2131952580;

        public static int register_password = 2131952581;

        public static int register_password_mismatch = 2131952582;

        public static int register_success_info = 2131952583;

        public static int register_title = 2131952584;

        public static int repeat_request_disclaimer = 2131952585;

        public static int resource_count = 2131952586;

        public static int return_button = 2131952587;

        public static int rus_label = 2131952588;

        public static int select_region_text = 2131952593;

        public static int selection_required = 2131952595;

        public static int services_audiobooks = 2131952596;

        public static int services_book_time = 2131952597;

        public static int services_book_time_short = 2131952598;

        public static int services_business_wallet_name_label = 2131952599;

        public static int services_coaching = 2131952600;

        public static int services_employer_label = 2131952601;

        public static int services_extend_prescription = 2131952602;

        public static int services_gps = 2131952603;

        public static int services_insurance_cover_label = 2131952604;

        public static int services_meditation = 2131952605;

        public static int services_mental_health = 2131952606;

        public static int services_mindspa = 2131952607;

        public static int services_psychologists = 2131952608;

        public static int services_session_balance = 2131952609;

        public static int services_session_balance_number = 2131952610;

        public static int services_specialists = 2131952611;

        public static int services_symptom_checker_button = 2131952612;

        public static int services_symptom_checker_greeting = 2131952613;

        public static int services_talk_to_gp_now = 2131952614;

        public static int services_talk_to_pharmacist_now = 2131952615;

        public static int services_title = 2131952616;

        public static int services_visit_linkedin_url = 2131952617;

        public static int services_visit_website_url = 2131952618;

        public static int services_watch_video = 2131952619;

        public static int simple_separator = 2131952622;

        public static int smart_id_control_code = 2131952623;

        public static int smart_id_guide = 2131952624;

        public static int smart_id_guide_start = 2131952625;

        public static int smart_id_login = 2131952626;

        public static int smart_id_name = 2131952627;

        public static int smart_id_personal_code = 2131952628;

        public static int smart_id_personal_code_long = 2131952629;

        public static int smart_id_personal_code_short = 2131952630;

        public static int solutions_COUNSELLED = 2131952631;

        public static int solutions_NO_ANSWER = 2131952632;

        public static int solutions_REF_CP_ECO = 2131952633;

        public static int solutions_REF_C_ECO = 2131952634;

        public static int solutions_REF_EXTERNAL = 2131952635;

        public static int solutions_REF_IN_HOUSE = 2131952636;

        public static int solutions_REF_P_ECO = 2131952637;

        public static int start_button = 2131952644;

        public static int start_chat_unavailable = 2131952645;

        public static int start_chat_unavailable_payed = 2131952646;

        public static int summary = 2131953096;

        public static int swe_label = 2131953097;

        public static int symptom_checker_answer_dont_know = 2131953099;

        public static int symptom_checker_answer_no = 2131953100;

        public static int symptom_checker_answer_yes = 2131953101;

        public static int symptom_checker_explain_reasons_against = 2131953102;

        public static int symptom_checker_explain_reasons_supporting = 2131953103;

        public static int symptom_checker_explain_reasons_unconfirmed = 2131953104;

        public static int symptom_checker_explain_title = 2131953105;

        public static int symptom_checker_result_conditions = 2131953106;

        public static int symptom_checker_result_generic_risk_factors = 2131953107;

        public static int symptom_checker_result_initial_symptoms = 2131953108;

        public static int symptom_checker_result_interviewed_person = 2131953109;

        public static int symptom_checker_result_location_risk_factors = 2131953110;

        public static int symptom_checker_result_questions = 2131953111;

        public static int symptom_checker_result_rating = 2131953112;

        public static int symptom_checker_results_title = 2131953113;

        public static int symptom_checker_sharing_disabled = 2131953114;

        public static int symptom_checker_sharing_exists = 2131953115;

        public static int symptom_checker_sharing_general_info = 2131953116;

        public static int symptom_checker_sharing_no_bookings = 2131953117;

        public static int symptom_checker_sharing_possible = 2131953118;

        public static int symptom_checker_sharing_title = 2131953119;

        public static int symptom_checker_step_1_all_required = 2131953120;

        public static int symptom_checker_step_1_data_sharing_consent = 2131953121;

        public static int symptom_checker_step_1_description = 2131953122;

        public static int symptom_checker_step_1_emergency_consent = 2131953123;

        public static int symptom_checker_step_1_tos_consent = 2131953124;

        public static int symptom_checker_step_2_age = 2131953125;

        public static int symptom_checker_step_2_disclaimer = 2131953126;

        public static int symptom_checker_step_2_female = 2131953127;

        public static int symptom_checker_step_2_gender = 2131953128;

        public static int symptom_checker_step_2_male = 2131953129;

        public static int symptom_checker_step_2_myself = 2131953130;

        public static int symptom_checker_step_2_question = 2131953131;

        public static int symptom_checker_step_2_third_party = 2131953132;

        public static int symptom_checker_step_2_third_party_age_mandatory = 2131953133;

        public static int symptom_checker_step_2_third_party_age_maximum = 2131953134;

        public static int symptom_checker_step_2_third_party_age_minimum = 2131953135;

        public static int symptom_checker_step_2_third_party_gender_mandatory = 2131953136;

        public static int symptom_checker_step_2_third_party_label = 2131953137;

        public static int symptom_checker_step_3_question = 2131953138;

        public static int symptom_checker_step_4_disclaimer = 2131953139;

        public static int symptom_checker_step_4_label = 2131953140;

        public static int symptom_checker_step_5_description = 2131953141;

        public static int symptom_checker_step_7_description = 2131953142;

        public static int symptom_checker_step_7_results_title = 2131953143;

        public static int symptom_checker_step_7_talk_to_gp_now = 2131953144;

        public static int symptom_checker_title = 2131953145;

        public static int symptom_checker_triage_ambulance_description = 2131953146;

        public static int symptom_checker_triage_ambulance_title = 2131953147;

        public static int symptom_checker_triage_consultation_needed_description = 2131953148;

        public static int symptom_checker_triage_consultation_needed_title = 2131953149;

        public static int symptom_checker_triage_consultation_recommended_description = 2131953150;

        public static int symptom_checker_triage_consultation_recommended_title = 2131953151;

        public static int symptom_checker_triage_emergency_description = 2131953152;

        public static int symptom_checker_triage_emergency_title = 2131953153;

        public static int symptom_checker_triage_home_description = 2131953154;

        public static int symptom_checker_triage_home_title = 2131953155;

        public static int time_per_price = 2131953158;

        public static int time_per_price_with_disclaimer = 2131953159;

        public static int toast_loading_settings = 2131953160;

        public static int today = 2131953161;

        public static int try_again = 2131953164;

        public static int update_failed = 2131953165;

        public static int update_success = 2131953166;

        public static int upload_capture_dialog_content = 2131953167;

        public static int upload_capture_dialog_dismiss = 2131953168;

        public static int upload_capture_dialog_picture = 2131953169;

        public static int upload_capture_dialog_title = 2131953170;

        public static int upload_capture_dialog_video = 2131953171;

        public static int upload_failed = 2131953172;

        public static int upload_in_progress = 2131953173;

        public static int upload_starting_in_few_moments = 2131953174;

        public static int upload_title = 2131953175;

        public static int version_name = 2131953176;

        public static int videos_play_fail = 2131953181;

        public static int view = 2131953182;

        public static int view_short = 2131953183;

        public static int worker_invitation_accept = 2131953185;

        public static int worker_invitation_decline = 2131953186;

        public static int worker_invitation_existing = 2131953187;

        public static int worker_invitation_info = 2131953188;

        public static int worker_invitation_title = 2131953189;

        public static int wrong_verification_code = 2131953190;

        public static int xroad_consents_service_button = 2131953191;

        public static int xroad_consents_service_description_1 = 2131953192;

        public static int xroad_consents_service_description_2 = 2131953193;

        public static int xroad_consents_service_description_3 = 2131953194;

        public static int xroad_consents_service_description_4 = 2131953195;

        public static int xroad_consents_service_error_1 = 2131953196;

        public static int xroad_consents_service_error_2 = 2131953197;

        public static int xroad_consents_service_error_3 = 2131953198;

        public static int yes = 2131953199;

        public static int yesterday = 2131953200;

    }

    public static final class style {
        private style() {}

        public static int Activity_DocApp_FullscreenActionBar = 2132017152;

        public static int Activity_DocApp_FullscreenTheme = 2132017153;

        public static int Activity_DocApp_NoActionBar = 2132017154;

        public static int AppTheme = 2132017166;

        public static int CustomAlertDialogTheme = 2132017454;

        public static int CustomCursor = 2132017455;

        public static int CustomMaterialButton = 2132017456;

        public static int CustomOutlinedButton = 2132017457;

        public static int CustomOutlinedTextInputLayout = 2132017458;

        public static int CustomTextButton = 2132017459;

        public static int DropDownListViewStyle = 2132017461;

        public static int LoadingView = 2132017464;

        public static int LoadingView_Large = 2132017465;

        public static int LoadingView_Small = 2132017466;

        public static int ValmeroButton = 2132017487;

        public static int SpinKitView = 2132017618;

        public static int SpinKitView_Large = 2132017619;

        public static int SpinKitView_Large_Pulse = 2132017620;

        public static int TextView_InputLabel = 2132017820;

        public static int Theme_AppCompat_Translucent = 2132017843;

        public static int Widget_DocApp_IndeterminateProgress = 2132018138;

    }

    public static final class styleable {
        private styleable() {}

        public static int[] ForegroundImageView = {16843017};

        public static int ForegroundImageView_android_foreground = 0;

        public static int[] LoadingDots = {2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048};

        public static int LoadingDots_LoadingDots_auto_play = 0;

        public static int LoadingDots_LoadingDots_dots_color = 1;

        public static int LoadingDots_LoadingDots_dots_count = 2;

        public static int LoadingDots_LoadingDots_dots_size = 3;

        public static int LoadingDots_LoadingDots_dots_space = 4;

        public static int LoadingDots_LoadingDots_jump_duration = 5;

        public static int LoadingDots_LoadingDots_jump_height = 6;

        public static int LoadingDots_LoadingDots_loop_duration = 7;

        public static int LoadingDots_LoadingDots_loop_start_delay = 8;

        public static int[] LoadingView = {2130903745, 2130903749, 2130903995, 2130904001, 2130904010, 2130904014};

        public static int LoadingView_indicatorColor = 0;

        public static int LoadingView_indicatorName = 1;

        public static int LoadingView_maxHeight = 2;

        public static int LoadingView_maxWidth = 3;

        public static int LoadingView_minHeight = 4;

        public static int LoadingView_minWidth = 5;

        public static int[] SpinKitView = {2130903052, 2130903053};

        public static int SpinKitView_SpinKit_Color = 0;

        public static int SpinKitView_SpinKit_Style = 1;

        public static int[] StateProgressBar = {2130904252, 2130904253, 2130904254, 2130904255, 2130904256, 2130904257, 2130904258, 2130904259, 2130904260, 2130904261, 2130904262, 2130904263, 2130904264, 2130904265, 2130904266, 2130904267, 2130904268, 2130904269, 2130904270, 2130904271, 2130904272, 2130904273, 2130904274};

        public static int StateProgressBar_spb_animateToCurrentProgressState = 0;

        public static int StateProgressBar_spb_animationDuration = 1;

        public static int StateProgressBar_spb_animationStartDelay = 2;

        public static int StateProgressBar_spb_checkStateCompleted = 3;

        public static int StateProgressBar_spb_currentStateDescriptionColor = 4;

        public static int StateProgressBar_spb_currentStateNumber = 5;

        public static int StateProgressBar_spb_descriptionLinesSpacing = 6;

        public static int StateProgressBar_spb_descriptionTopSpaceDecrementer = 7;

        public static int StateProgressBar_spb_descriptionTopSpaceIncrementer = 8;

        public static int StateProgressBar_spb_enableAllStatesCompleted = 9;

        public static int StateProgressBar_spb_justifyMultilineDescription = 10;

        public static int StateProgressBar_spb_maxDescriptionLines = 11;

        public static int StateProgressBar_spb_maxStateNumber = 12;

        public static int StateProgressBar_spb_stateBackgroundColor = 13;

        public static int StateProgressBar_spb_stateDescriptionColor = 14;

        public static int StateProgressBar_spb_stateDescriptionSize = 15;

        public static int StateProgressBar_spb_stateForegroundColor = 16;

        public static int StateProgressBar_spb_stateLineThickness = 17;

        public static int StateProgressBar_spb_stateNumberBackgroundColor = 18;

        public static int StateProgressBar_spb_stateNumberForegroundColor = 19;

        public static int StateProgressBar_spb_stateNumberIsDescending = 20;

        public static int StateProgressBar_spb_stateSize = 21;

        public static int StateProgressBar_spb_stateTextSize = 22;

        public static int[] TagFlowLayout = {2130904002, 2130904378};

        public static int TagFlowLayout_max_select = 0;

        public static int TagFlowLayout_tag_gravity = 1;

        public static int[] TimerView = {2130903293};

        public static int TimerView_circleColor = 0;

    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132148224;

        public static int data_extraction_rules = 2132148225;

        public static int filepaths = 2132148226;

        public static int locales_config = 2132148228;

    }
}
