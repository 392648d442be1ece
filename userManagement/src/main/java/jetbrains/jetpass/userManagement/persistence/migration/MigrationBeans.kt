/*
 * Assembles the user-management data migrations into a single MigrationContainer bean through
 * Spring Java configuration. One @Bean method builds an ordered list and assigns it to the
 * container's migrations property. The list mixes migrations constructed inline with migrations
 * obtained by calling this class's own @Bean factory methods. Some entries get their name or
 * repairMigration property set through apply right after construction, so several instances of one
 * class can be told apart by name. The list order is the only sequencing expressed here.
 */
package jetbrains.jetpass.userManagement.persistence.migration

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration("user-management-migration-beans")
open class MigrationBeans {
    /**
     * Calls inside the list to methods such as order1() or addSaltToJPPasswords() go through the
     * Spring proxy and return the singleton beans declared below rather than fresh objects.
     * Entries built with a constructor inline are plain objects that this class does not register
     * as beans. Moving an entry changes its position in the list handed to the container.
     */
    @Suppress("SpringFacetCodeInspection")
    @Bean
    open fun jetPassMigrationContainer() = MigrationContainer().apply { migrations = listOf(
        MakePermissionsToBeUUIDObjects(),
        AddOperationAndEntityTypeToPermission(),
        RenameJPRootUserGroupToJPAllUsersGroup(),
        SetParentUserGroupToOrphants(),
        RenameJPDeprecatedUserDetailsToJPUsernamePasswordUserDetails(),
        MoveEmailToUsernamePropertyInUsernamePasswordUserDetails(),
        addSaltToJPPasswords(),
        MoveGlobalSpaceToSingleton(),
        RemoveSpaceItemsWithoutId(),
        FixJPPasswordUserDetails(),
        AddLinkFromContactToDetails(),
        SetUUIDForAllUUIDObjectsAgain(),
        checkAllUserDetailsAssociated(),
        RemoveDuplicateURLsOfExternalAuthSetting(),
        RenameJPSpaceItemsToJPResources(),
        renameJPSpaceItemsLinks(),
        MoveRootServiceToSpecialRootService(),
        installDefaultHubRoles(),
        DropPeristentEvents().apply { name = "jetbrains.jetpass.userManagement.persistence.migration.DropPeristentEvents.11" },
        ConvertTargetUUID2TargetId(),
        moveResourceIdToKeyAndSetUUID(),
        order1(),
        order2(),
        order3(),
        order4(),
        usernamePassword(),
        EmailPasswordLoginMigration(),
        EmptyAndNotUniqueLoginFix(),
        JPContactAndUserProfileUpgradeMigration(),
        ScaleIcons(),
        convertAuthModuleOrdinalFromLongToInt(),
        OrderAuthModules(),
        JPAvatar2BidirectionalMigration(),
        SetRoleGlobality(),
        ClearSaltFromLegacyJPUsernamePasswordDetails(),
        cleanGarbageAvatars(),
        order5(),
        MakeJPSpacesToBeUUIDObjects(),
        AssignJPServiceKey(),
        addGroupResourceMigration(),
        order6(),
        defineVCSUserNames(),
        RenameJPSpaceRoleToJPProjectRole(),
        RenameJPProjectRoleProjectLink(),
        RenameJPSpaceToJPProject(),
        HealJPGlobalProjectRole(),
        ReplaceRestrictedCharactersInGroupName(),
        UniqueAuthSettingName(),
        UniqueProjectKeyAndName2(),
        AddRoleKey().apply { name = "AddRoleKey.3" },
        DashRoleKey(),
        updateJPResourceProjectRelation(),
        MigrateRootLicense2RootService(),
        setHostService(),
        SetCreationTimeToAllUsers(),
        addAllUsersGroupResource(),
        SetCreationTimeToAllProjects().apply { name = "SetCreationTimeToAllProjects.3" },
        SetDefaultProjectForUserGroup(),
        SshPublicKeyDataFormatChange(),
        SshPublicKeyFingerprintRecalculation().apply { name = "SshPublicKeyFingerprintRecalculation.2" },
        AddSecretsToUserDetails(),
        SetGlobalProjectForResourcesWithoutProjects().apply { name = "SetGlobalProjectForResourcesWithoutProjects.1" },
        RenameUUIDObjectEvent2Event(),
        FixResourcesInMultipleProjects(),
        SplitDataUriAndCommonUriForJPUrlAvatarModel(),
        RemoveUsersFromAllUsersGroup(),
        RestoreDefaultTeamRoles(),
        SetDeveloperAndProjectAdminRolesAndDefaultToBeTeam(),
        SetLastAccessTime(),
        removeEventsAboutDeletedEntityTypes(),
        DenormalizeEventAuthorUUIDAndTimestamp(),
        FixNotUniqueAuthModuleNameAndName(),
        order7(),
        FixJPAllUsersGroupResource(),
        clearJPAvatarAssociation(),
        order8(),
        RebuildTextIndex().apply { name = "RebuildTextIndex.3" },
        InitHistoryUUIDAction(),
        FixBrokenDefaultRoleKeyAndNameIndex(),
        fixBrokenResourceKeyIndex(),
        FixReferencesOfServices().apply { repairMigration = true },
        FixMultipleParentLinks(),
        MoveTrustStoreCertificateDataToTrustStoreEntry(),
        CreateGuestDashboard(),
        NormalizeServiceRedirectURIs(),
        AddMissingApplicationNameToService(),
        SetRefreshTokenCreateAndLastAccessTime(),
        RemoveInvalidRedirectURIs(),
        validateDefaultRoleServiceKeyIndex(),
        fixUserGroupResourceHomeURL(),
        SeparateProfileContacts(),
        MoveFeatureFlagsToNewScheme(),
        AddProjectTeamsMigration(),
        RemoveExplicitDeveloperRoleFromTeamMembers(),
        RemoveTeamRoleMigration(),
        RenameServiceVisibleGroups().apply { name = "RenameServiceVisibleGroups.1" },
        addEndUserAgreement(),
        ReplaceWidgetIdByKeyInDashboards(),
        RebuildTextIndexForTeams().apply { name = "RebuildTeaxtIndexForTeams" },
        FixGroupResources(),
        FixSharedGroupResources(),
        FixGroupResourceNames(),
        replaceGlobalTeamWithGroup(),
        DeleteAuthProvidersAndProjectRolesPermissions(),
        RebuildTextIndexForPermissions(),
        RebuildTextIndexForUsers(),
        setInternalSettingsTokenInterval(),
        FixBackLinksForAvatars(),
        AddImpliedPermissions().apply { name = "AddImpliedPermissions.1" },
        SetUpPermanentTokenAuthor(),
        Set2FAStatusForAllUsers(),
        ReplaceWelcomeImageInNotesWidget(),
        CalculateGroupUserCount(),
        FixDuplicateTeams(),
        CleanupLicensesMigration()
    ) }

    /**
     * The factory methods from here down let the list reference context-managed instances. Each
     * bean's name is its method name, and its type is the concrete class inferred from the
     * expression body.
     */
    @Bean open fun addSaltToJPPasswords() = AddSaltToJPPasswords()

    @Bean open fun checkAllUserDetailsAssociated() = CheckAllUserDetailsAssociated()

    @Bean open fun renameJPSpaceItemsLinks() = RenameJPSpaceItemsLinks()

    @Bean open fun installDefaultHubRoles() = InstallDefaultHubRoles()

    @Bean open fun moveResourceIdToKeyAndSetUUID() = MoveResourceIdToKeyAndSetUUID()

    /**
     * order1 to order8 are eight separate OrderMigration beans that differ only by the name set in
     * apply. Each one appears once in the list at its own position, so adding another needs both a
     * new method with a unique name and a new list entry.
     */
    @Bean open fun order1() = OrderMigration().apply { name = "order1" }

    @Bean open fun order2() = OrderMigration().apply { name = "order2" }

    @Bean open fun order3() = OrderMigration().apply { name = "order3" }

    @Bean open fun order4() = OrderMigration().apply { name = "order4" }

    @Bean open fun order5() = OrderMigration().apply { name = "order5" }

    @Bean open fun order6() = OrderMigration().apply { name = "order6" }

    @Bean open fun order7() = OrderMigration().apply { name = "order7" }

    @Bean open fun order8() = OrderMigration().apply { name = "order8" }

    /**
     * This bean is named usernamePassword although its class is UsernamePasswordLoginMigration, so
     * a lookup by bean name must use the method name.
     */
    @Bean open fun usernamePassword() = UsernamePasswordLoginMigration()

    @Bean open fun convertAuthModuleOrdinalFromLongToInt() = ConvertAuthModuleOrdinalFromLongToInt()

    /**
     * After construction the name is overwritten with AddGroupResource.1, so this instance carries
     * that name rather than the value the constructor leaves.
     */
    @Bean open fun addGroupResourceMigration() = AddGroupResource().apply { name = "AddGroupResource.1" }

    /**
     * This bean is registered as cleanGarbageAvatars although its class is
     * CleanGRAvatarsWithEmptyEmails. The list refers to it only through this method name.
     */
    @Bean open fun cleanGarbageAvatars() = CleanGRAvatarsWithEmptyEmails()

    @Bean open fun defineVCSUserNames() = DefineVCSUserNames()

    @Bean open fun updateJPResourceProjectRelation() = UpdateJPResourceProjectRelation()

    @Bean open fun setHostService() = SetHostService()

    @Bean open fun addAllUsersGroupResource() = AddAllUsersGroupResource()

    @Bean open fun removeEventsAboutDeletedEntityTypes() = RemoveEventsAboutDeletedEntityTypes()

    @Bean open fun clearJPAvatarAssociation() = ClearJPAvatarAssociation()

    @Bean open fun fixBrokenResourceKeyIndex() = FixBrokenResourceKeyIndex()

    @Bean open fun validateDefaultRoleServiceKeyIndex() = ValidateDefaultRoleServiceKeyIndex()

    @Bean open fun fixUserGroupResourceHomeURL() = FixUserGroupResourceHomeURL()

    @Bean open fun addEndUserAgreement() = AddEndUserAgreement()

    @Bean open fun replaceGlobalTeamWithGroup() = ReplaceGlobalTeamWithGroup()

    /**
     * Every factory method in this block is called from the list. Removing one therefore means
     * removing its list entry too, or the container method no longer compiles.
     */
    @Bean open fun setInternalSettingsTokenInterval() = SetInternalSettingsTokenInterval()
}
