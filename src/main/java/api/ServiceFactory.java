package api;

/**
 * Creates the service implementations and hands each one the given callback.
 */
public class ServiceFactory {
    /**
     * Every factory builds a new instance on each call; nothing is cached, so two calls with the
     * same callback give two independent services. init runs before the service is returned, so
     * callers never receive one that has not been given its callback.
     */
    public static AttendanceService createAttendanceService(WebService.Callback callback) {
        remote.AttendanceServiceImpl service = new remote.AttendanceServiceImpl();
        service.init(callback);
        return service;
    }

    public static BulletinService createBulletinService(WebService.Callback callback) {
        remote.BulletinServiceImpl service = new remote.BulletinServiceImpl();
        service.init(callback);
        return service;
    }

    public static CalendarService createCalendarService(WebService.Callback callback) {
        remote.CalendarServiceImpl service = new remote.CalendarServiceImpl();
        service.init(callback);
        return service;
    }

    public static DocumentService createDocumentService(WebService.Callback callback) {
        remote.DocumentServiceImpl service = new remote.DocumentServiceImpl();
        service.init(callback);
        return service;
    }

    public static EmailService createEmailService(WebService.Callback callback) {
        remote.EmailServiceImpl service = new remote.EmailServiceImpl();
        service.init(callback);
        return service;
    }

    public static FileService createFileService(WebService.Callback callback) {
        remote.FileServiceImpl service = new remote.FileServiceImpl();
        service.init(callback);
        return service;
    }

    public static GroupService createGroupService(WebService.Callback callback) {
        remote.GroupServiceImpl service = new remote.GroupServiceImpl();
        service.init(callback);
        return service;
    }

    public static HolidayService createHolidayService(WebService.Callback callback) {
        remote.HolidayServiceImpl service = new remote.HolidayServiceImpl();
        service.init(callback);
        return service;
    }

    public static AccountService createAccountService(WebService.Callback callback) {
        remote.AccountServiceImpl service = new remote.AccountServiceImpl();
        service.init(callback);
        return service;
    }

    public static BindingService createBindingService(WebService.Callback callback) {
        remote.BindingServiceImpl service = new remote.BindingServiceImpl();
        service.init(callback);
        return service;
    }

    /**
     * The declared return type here is remote.ContactService, not an interface from this package,
     * so callers are tied to the remote type.
     */
    public static remote.ContactService createContactService(WebService.Callback callback) {
        remote.ContactServiceImpl service = new remote.ContactServiceImpl();
        service.init(callback);
        return service;
    }

    public static DeviceService createDeviceService(WebService.Callback callback) {
        remote.DeviceServiceImpl service = new remote.DeviceServiceImpl();
        service.init(callback);
        return service;
    }

    public static EventService createEventService(WebService.Callback callback) {
        remote.EventServiceImpl service = new remote.EventServiceImpl();
        service.init(callback);
        return service;
    }

    public static FeedbackService createFeedbackService(WebService.Callback callback) {
        remote.FeedbackServiceImpl service = new remote.FeedbackServiceImpl();
        service.init(callback);
        return service;
    }

    public static GreetingService createGreetingService(WebService.Callback callback) {
        remote.GreetingServiceImpl service = new remote.GreetingServiceImpl();
        service.init(callback);
        return service;
    }

    public static HistoryService createHistoryService(WebService.Callback callback) {
        remote.HistoryServiceImpl service = new remote.HistoryServiceImpl();
        service.init(callback);
        return service;
    }

    public static ImageService createImageService(WebService.Callback callback) {
        remote.ImageServiceImpl service = new remote.ImageServiceImpl();
        service.init(callback);
        return service;
    }

    public static JobService createJobService(WebService.Callback callback) {
        remote.JobServiceImpl service = new remote.JobServiceImpl();
        service.init(callback);
        return service;
    }

    public static KeywordService createKeywordService(WebService.Callback callback) {
        remote.KeywordServiceImpl service = new remote.KeywordServiceImpl();
        service.init(callback);
        return service;
    }

    public static LoginService createLoginService(WebService.Callback callback) {
        remote.LoginServiceImpl service = new remote.LoginServiceImpl();
        service.init(callback);
        return service;
    }

    public static MeetingService createMeetingService(WebService.Callback callback) {
        // The local is typed as the MeetingService interface, so init must be reachable through
        // that interface for this to compile. Keep it declared there, or change the local to the
        // concrete type.
        MeetingService service = new remote.MeetingServiceImpl();
        service.init(callback);
        return service;
    }

    public static NoticeService createNoticeService(WebService.Callback callback) {
        remote.NoticeServiceImpl service = new remote.NoticeServiceImpl();
        service.init(callback);
        return service;
    }

    public static OrganizationService createOrganizationService(WebService.Callback callback) {
        remote.OrganizationServiceImpl service = new remote.OrganizationServiceImpl();
        service.init(callback);
        return service;
    }

    public static ProfileService createProfileService(WebService.Callback callback) {
        remote.ProfileServiceImpl service = new remote.ProfileServiceImpl();
        service.init(callback);
        return service;
    }

    public static QuestionService createQuestionService(WebService.Callback callback) {
        remote.QuestionServiceImpl service = new remote.QuestionServiceImpl();
        service.init(callback);
        return service;
    }

    public static ReportService createReportService(WebService.Callback callback) {
        remote.ReportServiceImpl service = new remote.ReportServiceImpl();
        service.init(callback);
        return service;
    }

    public static ScheduleService createScheduleService(WebService.Callback callback) {
        remote.ScheduleServiceImpl service = new remote.ScheduleServiceImpl();
        service.init(callback);
        return service;
    }

    public static TaskService createTaskService(WebService.Callback callback) {
        // TaskServiceImpl has no package prefix and is resolved from this package, not from
        // remote. Moving it requires a qualified name here.
        TaskServiceImpl service = new TaskServiceImpl();
        service.init(callback);
        return service;
    }

    public static UserService createUserService(WebService.Callback callback) {
        remote.UserServiceImpl service = new remote.UserServiceImpl();
        service.init(callback);
        return service;
    }

    public static VisitorService createVisitorService(WebService.Callback callback) {
        remote.VisitorServiceImpl service = new remote.VisitorServiceImpl();
        service.init(callback);
        return service;
    }

    public static WorkflowService createWorkflowService(WebService.Callback callback) {
        remote.WorkflowServiceImpl service = new remote.WorkflowServiceImpl();
        service.init(callback);
        return service;
    }

    public static ExchangeService createExchangeService(WebService.Callback callback) {
        remote.ExchangeServiceImpl service = new remote.ExchangeServiceImpl();
        service.init(callback);
        return service;
    }

    public static SalaryService createSalaryService(WebService.Callback callback) {
        remote.SalaryServiceImpl service = new remote.SalaryServiceImpl();
        service.init(callback);
        return service;
    }

    public static ZoneService createZoneService(WebService.Callback callback) {
        // Like TaskServiceImpl, ZoneServiceImpl is resolved from this package rather than remote.
        ZoneServiceImpl service = new ZoneServiceImpl();
        service.init(callback);
        return service;
    }
}
