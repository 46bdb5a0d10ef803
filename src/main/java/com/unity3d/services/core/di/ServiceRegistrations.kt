/*
 * Fills a ServicesRegistry with every service the SDK resolves by name and type, pairing each
 * ServiceKey with a provider that builds the service on demand. Invoking the object creates one
 * UnityAdsModule and hands it to the providers that need module-level factories, mostly
 * dispatchers, scopes, data stores and storages. Most other providers receive the registry itself,
 * so they can look up their dependencies in the same registry they were put into. Entries are
 * wrapped either in lazy, which builds the value on first read and then keeps it, or in factoryOf.
 * A type registered under several names, such as CoroutineScope or GetRequestPolicy, is told apart
 * only by the name in its key.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore

import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.configuration.AndroidManifestIntPropertyReader
import com.unity3d.ads.core.configuration.GameServerIdReader
import com.unity3d.ads.core.configuration.MediationInitBlobMetadataReader
import com.unity3d.ads.core.configuration.MediationTraitsMetadataReader
import com.unity3d.ads.core.data.datasource.AnalyticsDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.ads.core.data.datasource.DeveloperConsentDataSource
import com.unity3d.ads.core.data.datasource.DynamicDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.FIdDataSource
import com.unity3d.ads.core.data.datasource.FIdExistenceDataSource
import com.unity3d.ads.core.data.datasource.LegacyUserConsentDataSource
import com.unity3d.ads.core.data.datasource.LifecycleDataSource
import com.unity3d.ads.core.data.datasource.MediationDataSource
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.StaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.StoreDataSource
import com.unity3d.ads.core.data.datasource.TcfDataSource
import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.data.manager.OmidManager
import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.data.manager.StorageManager
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TcfRepository
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.AndroidGetAdPlayerContext
import com.unity3d.ads.core.domain.AndroidGetIsAdActivity
import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.AndroidHandleFocusCounters
import com.unity3d.ads.core.domain.AndroidTestDataInfo
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.BuildHeaderBiddingToken
import com.unity3d.ads.core.domain.CacheFile
import com.unity3d.ads.core.domain.CacheWebViewAssets
import com.unity3d.ads.core.domain.CheckForGameIdAndTestModeChanges
import com.unity3d.ads.core.domain.CleanAssets
import com.unity3d.ads.core.domain.CleanUpWhenOpportunityExpires
import com.unity3d.ads.core.domain.CreateFile
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetAdObject
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetAsyncHeaderBiddingToken
import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.GetCacheDirectory
import com.unity3d.ads.core.domain.GetCachedAsset
import com.unity3d.ads.core.domain.GetClientInfo
import com.unity3d.ads.core.domain.GetFileExtensionFromUrl
import com.unity3d.ads.core.domain.GetGameId
import com.unity3d.ads.core.domain.GetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetInitializationData
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.GetIsFileCache
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo
import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer
import com.unity3d.ads.core.domain.HandleOpenUrl
import com.unity3d.ads.core.domain.HttpClientProvider
import com.unity3d.ads.core.domain.InitializeBoldSDK
import com.unity3d.ads.core.domain.LegacyLoadUseCase
import com.unity3d.ads.core.domain.LegacyShowUseCase
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.core.domain.Refresh
import com.unity3d.ads.core.domain.RemoveUrlQuery
import com.unity3d.ads.core.domain.SafeCallbackInvoke
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.SendPrivacyUpdateRequest
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics
import com.unity3d.ads.core.domain.SetGameId
import com.unity3d.ads.core.domain.SetInitializationState
import com.unity3d.ads.core.domain.ShouldAllowInitialization
import com.unity3d.ads.core.domain.Show
import com.unity3d.ads.core.domain.TokenNumberProvider
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest
import com.unity3d.ads.core.domain.TriggerInitializeListener
import com.unity3d.ads.core.domain.ValidateGameId
import com.unity3d.ads.core.domain.attribution.AndroidAttribution
import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest
import com.unity3d.ads.core.domain.events.GetTransactionData
import com.unity3d.ads.core.domain.events.GetTransactionRequest
import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.events.TransactionEventObserver
import com.unity3d.ads.core.domain.events.UniversalRequestEventSender
import com.unity3d.ads.core.domain.events.UniversalRequestTtlValidator
import com.unity3d.ads.core.domain.offerwall.GetIsOfferwallAdReady
import com.unity3d.ads.core.domain.offerwall.LoadOfferwallAd
import com.unity3d.ads.core.domain.om.AndroidOmInteraction
import com.unity3d.ads.core.domain.om.GetOmData
import com.unity3d.ads.core.domain.om.InitializeOMSDK
import com.unity3d.ads.core.domain.om.IsOMActivated
import com.unity3d.ads.core.domain.om.OmFinishSession
import com.unity3d.ads.core.domain.om.OmImpressionOccurred
import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.ads.core.domain.scar.CommonScarEventReceiver
import com.unity3d.ads.core.domain.scar.FetchSignalsAndSendUseCase
import com.unity3d.ads.core.domain.scar.GetHbTokenEventRequest
import com.unity3d.ads.core.domain.scar.HandleGetTokenRequest
import com.unity3d.ads.core.domain.scar.LoadScarAd
import com.unity3d.ads.core.domain.scar.ScarTimeHackFixer
import com.unity3d.ads.core.domain.work.BackgroundWorker
import com.unity3d.ads.core.domain.work.DiagnosticEventRequestWorkModifier
import com.unity3d.ads.core.domain.work.DownloadPriorityQueue
import com.unity3d.ads.core.utils.CoroutineTimer
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.ads.gmascar.GMAScarAdapterBridge
import com.unity3d.services.ads.measurements.MeasurementsService
import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge
import com.unity3d.services.ads.token.AsyncTokenStorage
import com.unity3d.services.ads.token.TokenStorage
import com.unity3d.services.ads.topics.TopicsService
import com.unity3d.services.core.configuration.ConfigurationReader
import com.unity3d.services.core.device.VolumeChange
import com.unity3d.services.core.device.VolumeChangeMonitor
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.ConfigFileFromLocalStorage
import com.unity3d.services.core.domain.task.InitializeSDK
import com.unity3d.services.core.domain.task.InitializeStateComplete
import com.unity3d.services.core.domain.task.InitializeStateConfig
import com.unity3d.services.core.domain.task.InitializeStateConfigWithLoader
import com.unity3d.services.core.domain.task.InitializeStateCreate
import com.unity3d.services.core.domain.task.InitializeStateError
import com.unity3d.services.core.domain.task.InitializeStateLoadCache
import com.unity3d.services.core.domain.task.InitializeStateLoadWeb
import com.unity3d.services.core.domain.task.InitializeStateNetworkError
import com.unity3d.services.core.domain.task.InitializeStateReset
import com.unity3d.services.core.misc.JsonStorage
import com.unity3d.services.core.network.core.CronetEngineBuilderFactory
import com.unity3d.services.core.network.core.HttpClient
import com.unity3d.services.core.network.domain.CleanupDirectory
import com.unity3d.services.core.request.metrics.SDKMetricsSender
import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.store.StoreMonitor
import com.unity3d.services.store.StoreWebViewEventSender
import com.unity3d.services.store.core.StoreEventListenerFactory
import com.unity3d.services.store.core.StoreExceptionHandler

import gatewayprotocol.v1.NativeConfigurationOuterClass

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Registers the SDK's services in the registry, keyed by name and type.
 */
internal object ServiceRegistrations : (ServicesRegistry) -> Unit {
    /**
     * Because the object implements (ServicesRegistry) -> Unit, calling
     * ServiceRegistrations(registry) runs this method, and the object can be passed anywhere a
     * registry setup function is expected. The method creates nothing but the module, the keys and
     * the wrappers. The lazy initializers run only when an entry is first read. A provider that
     * resolves its dependencies at that point sees every entry added below, whatever their order
     * here.
     */
    override fun invoke(registry: ServicesRegistry) {
        // One module instance per call is shared by every provider below that takes it, from the
        // dispatchers down to TopicsService. If this method is called again, the new providers get
        // a fresh module and share nothing with the earlier ones.
        val module = UnityAdsModule()
        // ContextProvider is passed as a value with no constructor arguments, so it gets neither
        // the module nor the registry from this code.
        registry.updateService(ServiceKey("", Context::class), lazy(ContextProvider))
        // Three CoroutineDispatcher entries share one type and differ only by name
        // (main_dispatcher, default_dispatcher, io_dispatcher). A lookup must supply the exact
        // name to pick the right one.
        registry.updateService(ServiceKey("main_dispatcher", CoroutineDispatcher::class), lazy(MainDispatcherProvider(module)))
        registry.updateService(ServiceKey("default_dispatcher", CoroutineDispatcher::class), lazy(DefaultDispatcherProvider(module)))
        registry.updateService(ServiceKey("io_dispatcher", CoroutineDispatcher::class), lazy(IoDispatcherProvider(module)))
        // Unlike the three named dispatchers above, ISDKDispatchers is keyed by its type alone.
        // Each dispatcher provider is built from the shared module.
        registry.updateService(ServiceKey("", ISDKDispatchers::class), lazy(SdkDispatchersProvider(module)))
        // The metrics sender is built from the module only, with no registry access, so its
        // provider cannot depend on other registered services.
        registry.updateService(ServiceKey("", SDKMetricsSender::class), lazy(SdkMetricsSenderProvider(module)))
        // Eight CoroutineScope entries follow, one per name from init_scope to omid_scope. They go
        // through factoryOf rather than lazy, so this code does not cache them in a Lazy. Each
        // scope provider gets both the module and the registry, so it can combine module factories
        // with registered services such as the sdk exception handler.
        registry.updateService(ServiceKey("init_scope", CoroutineScope::class), factoryOf(InitScopeProvider(module, registry)))
        registry.updateService(ServiceKey("load_scope", CoroutineScope::class), factoryOf(LoadScopeProvider(module, registry)))
        registry.updateService(ServiceKey("show_scope", CoroutineScope::class), factoryOf(ShowScopeProvider(module, registry)))
        // The transaction scope has its own name, so code that asks for transaction_scope never
        // receives the load or show scope by mistake.
        registry.updateService(ServiceKey("transaction_scope", CoroutineScope::class), factoryOf(TransactionScopeProvider(module, registry)))
        registry.updateService(ServiceKey("get_token_scope", CoroutineScope::class), factoryOf(GetTokenScopeProvider(module, registry)))
        // The scar, offerwall and omid scopes follow the same pattern as the other scopes: module
        // plus registry through factoryOf.
        registry.updateService(ServiceKey("scar_scope", CoroutineScope::class), factoryOf(ScarScopeProvider(module, registry)))
        registry.updateService(ServiceKey("offerwall_scope", CoroutineScope::class), factoryOf(OfferwallScopeProvider(module, registry)))
        registry.updateService(ServiceKey("omid_scope", CoroutineScope::class), factoryOf(OmidScopeProvider(module, registry)))
        // The public Job is the only Job entry and, like the scopes, is wrapped with factoryOf and
        // built from the module and the registry.
        registry.updateService(ServiceKey("public_job", Job::class), factoryOf(PublicJobProvider(module, registry)))
        // gateway_cache.pb is the only ByteStringDataSource whose provider receives the registry
        // but not the module. No DataStore is registered under this name.
        registry.updateService(ServiceKey("gateway_cache.pb", ByteStringDataSource::class), lazy(GatewayCacheProvider(registry)))
        // privacy.pb, privacy_fsm.pb, native_configuration.pb, glinfo.pb and iap_transaction.pb
        // each appear twice, once as DataStore and once as ByteStringDataSource. A lookup
        // therefore needs both the name and the type to get one of them.
        registry.updateService(ServiceKey("privacy.pb", DataStore::class), lazy(PrivacyDataStoreProvider(module, registry)))
        registry.updateService(ServiceKey("privacy.pb", ByteStringDataSource::class), lazy(PrivacyByteStringProvider(module, registry)))
        // The privacy_fsm.pb pair is registered separately from privacy.pb. Sharing a type does
        // not make the two entries the same, because their names differ.
        registry.updateService(ServiceKey("privacy_fsm.pb", DataStore::class), lazy(PrivacyFsmDataStoreProvider(module, registry)))
        registry.updateService(ServiceKey("privacy_fsm.pb", ByteStringDataSource::class), lazy(PrivacyFsmByteStringProvider(module, registry)))
        // The native configuration DataStore is a separate entry from the NativeConfiguration
        // message registered further down, which is built from the module alone.
        registry.updateService(ServiceKey("native_configuration.pb", DataStore::class), lazy(NativeConfigurationDataStoreProvider(module, registry)))
        registry.updateService(ServiceKey("native_configuration.pb", ByteStringDataSource::class), lazy(NativeConfigurationByteStringProvider(module, registry)))
        // glinfo.pb here differs from the glinfo DataMigration registered later. The key names are
        // not equal, so the two never collide.
        registry.updateService(ServiceKey("glinfo.pb", DataStore::class), lazy(GlinfoDataStoreProvider(module, registry)))
        registry.updateService(ServiceKey("glinfo.pb", ByteStringDataSource::class), lazy(GlinfoByteStringProvider(module, registry)))
        // universal_request.pb is registered only as a DataStore. Its data source is a separate
        // UniversalRequestDataSource entry keyed by type.
        registry.updateService(ServiceKey("universal_request.pb", DataStore::class), lazy(UniversalRequestDataStoreProvider(module, registry)))
        // The iap_transaction.pb pair follows the same DataStore plus ByteStringDataSource pattern
        // as privacy.pb.
        registry.updateService(ServiceKey("iap_transaction.pb", DataStore::class), lazy(IapTransactionDataStoreProvider(module, registry)))
        registry.updateService(ServiceKey("iap_transaction.pb", ByteStringDataSource::class), lazy(IapTransactionByteStringProvider(module, registry)))
        // webview_config.pb is registered only as a DataStore. WebviewConfigurationDataSource
        // appears later under its type.
        registry.updateService(ServiceKey("webview_config.pb", DataStore::class), lazy(WebviewConfigDataStoreProvider(module, registry)))
        // Both AsyncTokenStorage and VolumeChangeMonitor take the module and the registry.
        // TokenStorage and VolumeChange are registered later through argument-less providers.
        registry.updateService(ServiceKey("", AsyncTokenStorage::class), lazy(AsyncTokenStorageProvider(module, registry)))
        registry.updateService(ServiceKey("", VolumeChangeMonitor::class), lazy(VolumeChangeMonitorProvider(module, registry)))
        // Three JsonStorage entries (PUBLIC, PRIVATE, MEMORY) share one type. Their names are
        // upper-case while most other names here are lower-case, so lookups must match case
        // exactly. Each is built from the module alone.
        registry.updateService(ServiceKey("PUBLIC", JsonStorage::class), lazy(PublicJsonStorageProvider(module)))
        registry.updateService(ServiceKey("PRIVATE", JsonStorage::class), lazy(PrivateJsonStorageProvider(module)))
        registry.updateService(ServiceKey("MEMORY", JsonStorage::class), lazy(MemoryJsonStorageProvider(module)))
        // The NativeConfiguration protobuf message is keyed by its generated class. Its provider
        // uses only the module.
        registry.updateService(ServiceKey("", NativeConfigurationOuterClass.NativeConfiguration::class), lazy(NativeConfigurationProvider(module)))
        // MeasurementsService and TopicsService are the last entries that receive the module.
        // Every provider from here to the end takes only the registry, or nothing.
        registry.updateService(ServiceKey("", MeasurementsService::class), lazy(MeasurementsServiceProvider(module, registry)))
        registry.updateService(ServiceKey("", TopicsService::class), lazy(TopicsServiceProvider(module, registry)))
        // The Cronet engine builder factory comes from an argument-less provider.
        // HttpClientProvider, registered next, can obtain it through the registry.
        registry.updateService(ServiceKey("", CronetEngineBuilderFactory::class), lazy(CronetEngineBuilderFactoryProvider))
        registry.updateService(ServiceKey("", HttpClientProvider::class), lazy(HttpClientProviderProvider(registry)))
        // Two HttpClient entries exist. One is keyed by type alone and the other is named
        // gateway_http_client, so code that needs the gateway client must ask for that name.
        registry.updateService(ServiceKey("", HttpClient::class), lazy(HttpClientFactory(registry)))
        registry.updateService(ServiceKey("gateway_http_client", HttpClient::class), lazy(GatewayHttpClientFactory(registry)))
        // The mediation traits reader uses factoryOf, unlike AlternativeFlowReader below, which is
        // cached through lazy.
        registry.updateService(ServiceKey("", MediationTraitsMetadataReader::class), factoryOf(MediationTraitsMetadataReaderFactory(registry)))
        registry.updateService(ServiceKey("", AlternativeFlowReader::class), lazy(AlternativeFlowReaderProvider(registry)))
        // TcfDataSource gets no arguments, while TcfRepository receives the registry. This lets
        // the repository reach the data source through it.
        registry.updateService(ServiceKey("", TcfDataSource::class), lazy(TcfDataSourceProvider))
        registry.updateService(ServiceKey("", TcfRepository::class), lazy(TcfRepositoryProvider(registry)))
        // The manifest int reader, the test data info and the game server id reader each receive
        // the registry to resolve what they read from.
        registry.updateService(ServiceKey("", AndroidManifestIntPropertyReader::class), lazy(AndroidManifestIntPropertyReaderProvider(registry)))
        registry.updateService(ServiceKey("", AndroidTestDataInfo::class), lazy(AndroidTestDataInfoProvider(registry)))
        registry.updateService(ServiceKey("", GameServerIdReader::class), lazy(GameServerIdReaderProvider(registry)))
        registry.updateService(ServiceKey("", StoreDataSource::class), lazy(StoreDataSourceProvider(registry)))
        // AnalyticsDataSource and LifecycleDataSource come from argument-less providers. The
        // consent and device info data sources around them take the registry.
        registry.updateService(ServiceKey("", AnalyticsDataSource::class), lazy(AnalyticsDataSourceProvider))
        registry.updateService(ServiceKey("", DeveloperConsentDataSource::class), lazy(DeveloperConsentDataSourceProvider(registry)))
        registry.updateService(ServiceKey("", DynamicDeviceInfoDataSource::class), lazy(DynamicDeviceInfoDataSourceProvider(registry)))
        registry.updateService(ServiceKey("", LegacyUserConsentDataSource::class), lazy(LegacyUserConsentDataSourceProvider(registry)))
        registry.updateService(ServiceKey("", LifecycleDataSource::class), lazy(LifecycleDataSourceProvider))
        // CacheDataSource has two entries, local here and remote further down. Callers choose one
        // by name.
        registry.updateService(ServiceKey("local", CacheDataSource::class), lazy(LocalCacheDataSourceProvider(registry)))
        // CreateFile and RemoveUrlQuery have argument-less providers. GetFileExtensionFromUrl
        // takes the registry.
        registry.updateService(ServiceKey("", CreateFile::class), lazy(CreateFileProvider))
        registry.updateService(ServiceKey("", GetFileExtensionFromUrl::class), lazy(GetFileExtensionFromUrlProvider(registry)))
        registry.updateService(ServiceKey("", RemoveUrlQuery::class), lazy(RemoveUrlQueryProvider))
        registry.updateService(ServiceKey("", MediationDataSource::class), lazy(MediationDataSourceProvider(registry)))
        registry.updateService(ServiceKey("", PrivacyDeviceInfoDataSource::class), lazy(PrivacyDeviceInfoDataSourceProvider(registry)))
        // This remote cache data source shares its type with the local one and is separated only
        // by its name.
        registry.updateService(ServiceKey("remote", CacheDataSource::class), lazy(RemoteCacheDataSourceProvider(registry)))
        registry.updateService(ServiceKey("", StaticDeviceInfoDataSource::class), lazy(StaticDeviceInfoDataSourceProvider(registry)))
        // The only DataMigration entry is named glinfo, with no .pb suffix, so a lookup by
        // glinfo.pb with this type finds nothing here.
        registry.updateService(ServiceKey("glinfo", DataMigration::class), lazy(GlinfoDataMigrationProvider(registry)))
        registry.updateService(ServiceKey("", UniversalRequestDataSource::class), lazy(UniversalRequestDataSourceProvider(registry)))
        registry.updateService(ServiceKey("", WebviewConfigurationDataSource::class), lazy(WebviewConfigurationDataSourceProvider(registry)))
        // OmidManager, SDKPropertiesManager and StorageManager come from argument-less providers.
        // TransactionEventManager gets the registry.
        registry.updateService(ServiceKey("", OmidManager::class), lazy(OmidManagerProvider))
        registry.updateService(ServiceKey("", SDKPropertiesManager::class), lazy(SdkPropertiesManagerProvider))
        registry.updateService(ServiceKey("", StorageManager::class), lazy(StorageManagerProvider))
        registry.updateService(ServiceKey("", TransactionEventManager::class), lazy(TransactionEventManagerProvider(registry)))
        // AdRepository is built without the registry, while CacheRepository, CampaignRepository
        // and the consent and device repositories below receive it.
        registry.updateService(ServiceKey("", AdRepository::class), lazy(AdRepositoryProvider))
        registry.updateService(ServiceKey("", CacheRepository::class), lazy(CacheRepositoryProvider(registry)))
        // GetCacheDirectory has no arguments. CacheRepository, registered above, can still resolve
        // it through the registry.
        registry.updateService(ServiceKey("", GetCacheDirectory::class), lazy(GetCacheDirectoryProvider))
        registry.updateService(ServiceKey("", CampaignRepository::class), lazy(CampaignRepositoryProvider(registry)))
        registry.updateService(ServiceKey("", DeveloperConsentRepository::class), lazy(DeveloperConsentRepositoryProvider(registry)))
        registry.updateService(ServiceKey("", DeviceInfoRepository::class), lazy(DeviceInfoRepositoryProvider(registry)))
        registry.updateService(ServiceKey("", DiagnosticEventRepository::class), lazy(DiagnosticEventRepositoryProvider(registry)))
        registry.updateService(ServiceKey("", LegacyUserConsentRepository::class), lazy(LegacyUserConsentRepositoryProvider(registry)))
        registry.updateService(ServiceKey("", MediationRepository::class), lazy(MediationRepositoryProvider(registry)))
        registry.updateService(ServiceKey("", OpenMeasurementRepository::class), lazy(OpenMeasurementRepositoryProvider(registry)))
        // SessionRepository receives the registry. TransactionEventRepository and
        // OperativeEventRepository, right after it, are built without it.
        registry.updateService(ServiceKey("", SessionRepository::class), lazy(SessionRepositoryProvider(registry)))
        registry.updateService(ServiceKey("", TransactionEventRepository::class), lazy(TransactionEventRepositoryProvider))
        registry.updateService(ServiceKey("", OperativeEventRepository::class), lazy(OperativeEventRepositoryProvider))
        // These single-purpose actions are keyed by type. Each one except GetByteStringId resolves
        // its collaborators through the registry.
        registry.updateService(ServiceKey("", ExecuteAdViewerRequest::class), lazy(ExecuteAdViewerRequestProvider(registry)))
        registry.updateService(ServiceKey("", GetByteStringId::class), lazy(GetByteStringIdProvider))
        registry.updateService(ServiceKey("", HandleOpenUrl::class), lazy(HandleOpenUrlProvider(registry)))
        registry.updateService(ServiceKey("", Refresh::class), lazy(RefreshProvider(registry)))
        registry.updateService(ServiceKey("", SendDiagnosticEvent::class), lazy(SendDiagnosticEventProvider(registry)))
        registry.updateService(ServiceKey("", SendWebViewClientErrorDiagnostics::class), lazy(SendWebViewClientErrorDiagnosticsProvider(registry)))
        // Show is cached with lazy. LegacyShowUseCase, further down, goes through factoryOf
        // instead.
        registry.updateService(ServiceKey("", Show::class), lazy(ShowProvider(registry)))
        registry.updateService(ServiceKey("", CacheFile::class), lazy(CacheFileProvider(registry)))
        registry.updateService(ServiceKey("", CleanAssets::class), lazy(CleanAssetsProvider(registry)))
        registry.updateService(ServiceKey("", GetAdObject::class), lazy(GetAdObjectProvider(registry)))
        // GetHeaderBiddingToken, BuildHeaderBiddingToken and TokenNumberProvider all go through
        // factoryOf, so this code keeps no Lazy instance for them.
        registry.updateService(ServiceKey("", GetHeaderBiddingToken::class), factoryOf(GetHeaderBiddingTokenFactory(registry)))
        registry.updateService(ServiceKey("", BuildHeaderBiddingToken::class), factoryOf(BuildHeaderBiddingTokenFactory(registry)))
        registry.updateService(ServiceKey("", TokenNumberProvider::class), factoryOf(TokenNumberProviderFactory(registry)))
        // GetInitializationData is lazy, while the mediation init blob reader next to it uses
        // factoryOf.
        registry.updateService(ServiceKey("", GetInitializationData::class), lazy(GetInitializationDataProvider(registry)))
        registry.updateService(ServiceKey("", MediationInitBlobMetadataReader::class), factoryOf(MediationInitBlobMetadataReaderFactory(registry)))
        registry.updateService(ServiceKey("", GetInitializationRequestPayload::class), lazy(GetInitializationRequestPayloadProvider(registry)))
        // The getter and setter for initialization state are separate entries. Both receive the
        // registry.
        registry.updateService(ServiceKey("", GetInitializationState::class), lazy(GetInitializationStateProvider(registry)))
        registry.updateService(ServiceKey("", GetIsFileCache::class), lazy(GetIsFileCacheProvider(registry)))
        registry.updateService(ServiceKey("", SetInitializationState::class), lazy(SetInitializationStateProvider(registry)))
        // GetRequestPolicy has four named entries: ad_req here, then init_req, op_event_req and
        // other_req further down. Each has its own provider, and the name alone decides which
        // policy a caller gets.
        registry.updateService(ServiceKey("ad_req", GetRequestPolicy::class), lazy(AdReqRequestPolicyProvider(registry)))
        registry.updateService(ServiceKey("", GetAdDataRefreshRequest::class), lazy(GetAdDataRefreshRequestProvider(registry)))
        registry.updateService(ServiceKey("", GetAdPlayerConfigRequest::class), lazy(GetAdPlayerConfigRequestProvider(registry)))
        // The ad player context getter and GetAdRequest follow the registry-taking lazy pattern
        // used by most actions.
        registry.updateService(ServiceKey("", AndroidGetAdPlayerContext::class), lazy(AndroidGetAdPlayerContextProvider(registry)))
        registry.updateService(ServiceKey("", GetAdRequest::class), lazy(GetAdRequestProvider(registry)))
        // GetHbTokenEventRequest is built by an argument-less provider. The scar receiver, bridge
        // and manager after it take the registry.
        registry.updateService(ServiceKey("", GetHbTokenEventRequest::class), lazy(GetHbTokenEventRequestProvider))
        registry.updateService(ServiceKey("", CommonScarEventReceiver::class), lazy(CommonScarEventReceiverProvider(registry)))
        registry.updateService(ServiceKey("", GMAScarAdapterBridge::class), lazy(GmaScarAdapterBridgeProvider(registry)))
        // The scar entries from here to HandleGetTokenRequest are all lazy and take the registry.
        // A scar component therefore resolves the same cached instances as any other component
        // that asks for them.
        registry.updateService(ServiceKey("", ScarTimeHackFixer::class), lazy(ScarTimeHackFixerProvider(registry)))
        registry.updateService(ServiceKey("", ScarManager::class), lazy(ScarManagerProvider(registry)))
        registry.updateService(ServiceKey("", FetchSignalsAndSendUseCase::class), lazy(FetchSignalsAndSendUseCaseProvider(registry)))
        registry.updateService(ServiceKey("", LoadScarAd::class), lazy(LoadScarAdProvider(registry)))
        registry.updateService(ServiceKey("", HandleGetTokenRequest::class), lazy(HandleGetTokenRequestProvider(registry)))
        // The client info, initialization request and session token builders each receive the
        // registry to gather the data they assemble.
        registry.updateService(ServiceKey("", GetClientInfo::class), lazy(GetClientInfoProvider(registry)))
        registry.updateService(ServiceKey("", GetInitializationCompletedRequest::class), lazy(GetInitializationCompletedRequestProvider(registry)))
        registry.updateService(ServiceKey("", GetInitializationRequest::class), lazy(GetInitializationRequestProvider(registry)))
        registry.updateService(ServiceKey("", GetLimitedSessionToken::class), lazy(GetLimitedSessionTokenProvider(registry)))
        registry.updateService(ServiceKey("", GetOpenGLRendererInfo::class), lazy(GetOpenGLRendererInfoProvider(registry)))
        // GetSharedDataTimestamps has no arguments. GetUniversalRequestSharedData, registered two
        // lines below, receives the registry.
        registry.updateService(ServiceKey("", GetSharedDataTimestamps::class), lazy(GetSharedDataTimestampsProvider))
        registry.updateService(ServiceKey("", GetUniversalRequestForPayLoad::class), lazy(GetUniversalRequestForPayLoadProvider(registry)))
        registry.updateService(ServiceKey("", GetUniversalRequestSharedData::class), lazy(GetUniversalRequestSharedDataProvider(registry)))
        registry.updateService(ServiceKey("", GetCachedAsset::class), lazy(GetCachedAssetProvider(registry)))
        registry.updateService(ServiceKey("", GetWebViewBridgeUseCase::class), lazy(GetWebViewBridgeUseCaseProvider(registry)))
        // This is the second GetRequestPolicy entry, named init_req. It is distinct from the
        // ad_req entry registered above despite the shared type.
        registry.updateService(ServiceKey("init_req", GetRequestPolicy::class), lazy(InitReqRequestPolicyProvider(registry)))
        registry.updateService(ServiceKey("", GetLatestWebViewConfiguration::class), lazy(GetLatestWebViewConfigurationProvider(registry)))
        // op_event_req and other_req complete the four request policy names. Each must be
        // requested by its exact string.
        registry.updateService(ServiceKey("op_event_req", GetRequestPolicy::class), lazy(OpEventReqRequestPolicyProvider(registry)))
        registry.updateService(ServiceKey("other_req", GetRequestPolicy::class), lazy(OtherReqRequestPolicyProvider(registry)))
        registry.updateService(ServiceKey("", GetPrivacyUpdateRequest::class), lazy(GetPrivacyUpdateRequestProvider(registry)))
        // The gateway initialization and universal response handlers are lazy and take the
        // registry. The ad response handler, further down, uses factoryOf.
        registry.updateService(ServiceKey("", HandleGatewayInitializationResponse::class), lazy(HandleGatewayInitializationResponseProvider(registry)))
        registry.updateService(ServiceKey("", HandleGatewayUniversalResponse::class), lazy(HandleGatewayUniversalResponseProvider(registry)))
        registry.updateService(ServiceKey("", InitializeBoldSDK::class), lazy(InitializeBoldSDKProvider(registry)))
        // The legacy show use case goes through factoryOf. Show, registered earlier, is a separate
        // lazy entry of another type.
        registry.updateService(ServiceKey("", LegacyShowUseCase::class), factoryOf(LegacyShowUseCaseFactory(registry)))
        registry.updateService(ServiceKey("", SendPrivacyUpdateRequest::class), lazy(SendPrivacyUpdateRequestProvider(registry)))
        // The initialization completed request trigger and the initialize listener trigger are
        // separate entries. Both receive the registry.
        registry.updateService(ServiceKey("", TriggerInitializationCompletedRequest::class), lazy(TriggerInitializationCompletedRequestProvider(registry)))
        registry.updateService(ServiceKey("", TriggerInitializeListener::class), lazy(TriggerInitializeListenerProvider(registry)))
        // The diagnostic event observer and EventObservers are both lazy, so every lookup of
        // either type returns the one instance built first.
        registry.updateService(ServiceKey("", DiagnosticEventObserver::class), lazy(DiagnosticEventObserverProvider(registry)))
        registry.updateService(ServiceKey("", EventObservers::class), lazy(EventObserversProvider(registry)))
        registry.updateService(ServiceKey("", GetTransactionData::class), lazy(GetTransactionDataProvider(registry)))
        registry.updateService(ServiceKey("", GetTransactionRequest::class), lazy(GetTransactionRequestProvider(registry)))
        // The diagnostic event batch request builder has no arguments, while the single diagnostic
        // event request builder below it receives the registry.
        registry.updateService(ServiceKey("", GetDiagnosticEventBatchRequest::class), lazy(GetDiagnosticEventBatchRequestProvider))
        registry.updateService(ServiceKey("", GetDiagnosticEventRequest::class), lazy(GetDiagnosticEventRequestProvider(registry)))
        registry.updateService(ServiceKey("", GetOperativeEventApi::class), lazy(GetOperativeEventApiProvider(registry)))
        registry.updateService(ServiceKey("", GetOperativeEventRequest::class), lazy(GetOperativeEventRequestProvider(registry)))
        // HandleGatewayEventResponse is argument-less. The operative and transaction event
        // observers that follow resolve their collaborators through the registry.
        registry.updateService(ServiceKey("", HandleGatewayEventResponse::class), lazy(HandleGatewayEventResponseProvider))
        registry.updateService(ServiceKey("", OperativeEventObserver::class), lazy(OperativeEventObserverProvider(registry)))
        registry.updateService(ServiceKey("", TransactionEventObserver::class), lazy(TransactionEventObserverProvider(registry)))
        // The TTL validator gets no arguments. The universal request event sender after it
        // receives the registry.
        registry.updateService(ServiceKey("", UniversalRequestTtlValidator::class), lazy(UniversalRequestTtlValidatorProvider))
        registry.updateService(ServiceKey("", UniversalRequestEventSender::class), lazy(UniversalRequestEventSenderProvider(registry)))
        // The open measurement actions from here to InitializeOMSDK all take the registry and are
        // cached with lazy.
        registry.updateService(ServiceKey("", OmFinishSession::class), lazy(OmFinishSessionProvider(registry)))
        registry.updateService(ServiceKey("", OmImpressionOccurred::class), lazy(OmImpressionOccurredProvider(registry)))
        registry.updateService(ServiceKey("", AndroidOmInteraction::class), lazy(AndroidOmInteractionProvider(registry)))
        registry.updateService(ServiceKey("", GetOmData::class), lazy(GetOmDataProvider(registry)))
        registry.updateService(ServiceKey("", IsOMActivated::class), lazy(IsOMActivatedProvider(registry)))
        registry.updateService(ServiceKey("", InitializeOMSDK::class), lazy(InitializeOMSDKProvider(registry)))
        // FlattenerRulesUseCase has two named entries, dev_consent_privacy_rules and
        // legacy_privacy_rules. Each comes from its own argument-less provider.
        registry.updateService(ServiceKey("dev_consent_privacy_rules", FlattenerRulesUseCase::class), lazy(DevConsentFlattenerRulesProvider))
        registry.updateService(ServiceKey("legacy_privacy_rules", FlattenerRulesUseCase::class), lazy(LegacyFlattenerRulesProvider))
        // The background worker and the diagnostic request work modifier both resolve their
        // collaborators through the registry.
        registry.updateService(ServiceKey("", BackgroundWorker::class), lazy(BackgroundWorkerProvider(registry)))
        registry.updateService(ServiceKey("", DiagnosticEventRequestWorkModifier::class), lazy(DiagnosticEventRequestWorkModifierProvider(registry)))
        registry.updateService(ServiceKey("", GatewayClient::class), lazy(GatewayClientProvider(registry)))
        // The only CoroutineExceptionHandler is named sdk. A lookup by type under any other name
        // misses it.
        registry.updateService(ServiceKey("sdk", CoroutineExceptionHandler::class), lazy(SdkCoroutineExceptionHandlerProvider(registry)))
        // TokenStorage and VolumeChange come from argument-less providers, unlike
        // AsyncTokenStorage and VolumeChangeMonitor registered earlier with the module.
        registry.updateService(ServiceKey("", TokenStorage::class), lazy(TokenStorageProvider))
        registry.updateService(ServiceKey("", VolumeChange::class), lazy(VolumeChangeProvider))
        // The local config file reader and InitializeSDK take the registry, as do the initialize
        // state entries that follow.
        registry.updateService(ServiceKey("", ConfigFileFromLocalStorage::class), lazy(ConfigFileFromLocalStorageProvider(registry)))
        registry.updateService(ServiceKey("", InitializeSDK::class), lazy(InitializeSDKProvider(registry)))
        // The eight initialize states from InitializeStateComplete to InitializeStateReset are
        // lazy. InitializeStateNetworkError, registered later, is the only initialize state using
        // factoryOf.
        registry.updateService(ServiceKey("", InitializeStateComplete::class), lazy(InitializeStateCompleteProvider(registry)))
        registry.updateService(ServiceKey("", InitializeStateConfig::class), lazy(InitializeStateConfigProvider(registry)))
        registry.updateService(ServiceKey("", InitializeStateConfigWithLoader::class), lazy(InitializeStateConfigWithLoaderProvider(registry)))
        registry.updateService(ServiceKey("", InitializeStateCreate::class), lazy(InitializeStateCreateProvider(registry)))
        registry.updateService(ServiceKey("", InitializeStateError::class), lazy(InitializeStateErrorProvider(registry)))
        registry.updateService(ServiceKey("", InitializeStateLoadCache::class), lazy(InitializeStateLoadCacheProvider(registry)))
        registry.updateService(ServiceKey("", InitializeStateLoadWeb::class), lazy(InitializeStateLoadWebProvider(registry)))
        registry.updateService(ServiceKey("", InitializeStateReset::class), lazy(InitializeStateResetProvider(registry)))
        // The store monitor and the webview event sender take the registry. The store exception
        // handler is argument-less. The listener factory takes the registry again.
        registry.updateService(ServiceKey("", StoreMonitor::class), lazy(StoreMonitorProvider(registry)))
        registry.updateService(ServiceKey("", StoreWebViewEventSender::class), lazy(StoreWebViewEventSenderProvider(registry)))
        registry.updateService(ServiceKey("", StoreExceptionHandler::class), lazy(StoreExceptionHandlerProvider))
        registry.updateService(ServiceKey("", StoreEventListenerFactory::class), lazy(StoreEventListenerFactoryProvider(registry)))
        // ConfigurationReader has no arguments. AndroidAttribution, registered next, takes the
        // registry.
        registry.updateService(ServiceKey("", ConfigurationReader::class), lazy(ConfigurationReaderProvider))
        registry.updateService(ServiceKey("", AndroidAttribution::class), lazy(AndroidAttributionProvider(registry)))
        // The run from AdPlayerScope to GetAdPlayer uses factoryOf, so this code caches none of
        // them in a Lazy. Each factory except the one for HandleInvocationsFromAdViewer receives
        // the registry.
        registry.updateService(ServiceKey("", AdPlayerScope::class), factoryOf(AdPlayerScopeFactory(registry)))
        registry.updateService(ServiceKey("", AndroidWebViewClient::class), factoryOf(AndroidWebViewClientFactory(registry)))
        registry.updateService(ServiceKey("", AndroidGetWebViewContainerUseCase::class), factoryOf(AndroidGetWebViewContainerUseCaseFactory(registry)))
        // Load uses factoryOf. The legacy load use case, below, is a separate factoryOf entry of
        // another type.
        registry.updateService(ServiceKey("", Load::class), factoryOf(LoadFactory(registry)))
        registry.updateService(ServiceKey("", AwaitInitialization::class), factoryOf(AwaitInitializationFactory(registry)))
        registry.updateService(ServiceKey("", GetAsyncHeaderBiddingToken::class), factoryOf(GetAsyncHeaderBiddingTokenFactory(registry)))
        registry.updateService(ServiceKey("", GetAdPlayer::class), factoryOf(GetAdPlayerFactory(registry)))
        // CacheWebViewAssets sits among factoryOf entries but is lazy, so it is held once after
        // its first read.
        registry.updateService(ServiceKey("", CacheWebViewAssets::class), lazy(CacheWebViewAssetsProvider(registry)))
        registry.updateService(ServiceKey("", HandleGatewayAdResponse::class), factoryOf(HandleGatewayAdResponseFactory(registry)))
        // HandleInvocationsFromAdViewerFactory is passed with no arguments, so it gets nothing
        // from the registry through this code.
        registry.updateService(ServiceKey("", HandleInvocationsFromAdViewer::class), factoryOf(HandleInvocationsFromAdViewerFactory))
        registry.updateService(ServiceKey("", LegacyLoadUseCase::class), factoryOf(LegacyLoadUseCaseFactory(registry)))
        // SafeCallbackInvoke is lazy and takes the registry.
        registry.updateService(ServiceKey("", SafeCallbackInvoke::class), lazy(SafeCallbackInvokeProvider(registry)))
        // The network error state uses factoryOf, while every other initialize state is lazy.
        registry.updateService(ServiceKey("", InitializeStateNetworkError::class), factoryOf(InitializeStateNetworkErrorFactory(registry)))
        // CoroutineTimer uses factoryOf. IEventSender, next, comes from an argument-less lazy
        // provider.
        registry.updateService(ServiceKey("", CoroutineTimer::class), factoryOf(CoroutineTimerFactory(registry)))
        registry.updateService(ServiceKey("", IEventSender::class), lazy(EventSenderProvider))
        // SetGameId, GetGameId and ValidateGameId are separate lazy entries. A caller that needs
        // to both write and read the game id must resolve two keys.
        registry.updateService(ServiceKey("", SetGameId::class), lazy(SetGameIdProvider(registry)))
        registry.updateService(ServiceKey("", GetGameId::class), lazy(GetGameIdProvider(registry)))
        registry.updateService(ServiceKey("", ValidateGameId::class), lazy(ValidateGameIdProvider(registry)))
        // The initialization permission check and the game id and test mode change check both take
        // the registry.
        registry.updateService(ServiceKey("", ShouldAllowInitialization::class), lazy(ShouldAllowInitializationProvider(registry)))
        registry.updateService(ServiceKey("", CheckForGameIdAndTestModeChanges::class), lazy(CheckForGameIdAndTestModeChangesProvider(registry)))
        // DownloadPriorityQueue and CleanupDirectory come from argument-less providers.
        registry.updateService(ServiceKey("", DownloadPriorityQueue::class), lazy(DownloadPriorityQueueProvider))
        registry.updateService(ServiceKey("", CleanupDirectory::class), lazy(CleanupDirectoryProvider))
        // FocusRepository and the three Android focus and lifecycle actions below it each take the
        // registry.
        registry.updateService(ServiceKey("", FocusRepository::class), lazy(FocusRepositoryProvider(registry)))
        registry.updateService(ServiceKey("", AndroidGetIsAdActivity::class), lazy(AndroidGetIsAdActivityProvider(registry)))
        registry.updateService(ServiceKey("", AndroidGetLifecycleFlow::class), lazy(AndroidGetLifecycleFlowProvider(registry)))
        registry.updateService(ServiceKey("", AndroidHandleFocusCounters::class), lazy(AndroidHandleFocusCountersProvider(registry)))
        // The offerwall bridge, manager, loader and readiness check are four lazy entries. Each
        // one resolves the others it needs through the registry.
        registry.updateService(ServiceKey("", OfferwallAdapterBridge::class), lazy(OfferwallAdapterBridgeProvider(registry)))
        registry.updateService(ServiceKey("", OfferwallManager::class), lazy(OfferwallManagerProvider(registry)))
        registry.updateService(ServiceKey("", LoadOfferwallAd::class), lazy(LoadOfferwallAdProvider(registry)))
        registry.updateService(ServiceKey("", GetIsOfferwallAdReady::class), lazy(GetIsOfferwallAdReadyProvider(registry)))
        // FIdDataSource takes the registry, while FIdExistenceDataSource is argument-less.
        registry.updateService(ServiceKey("", FIdDataSource::class), lazy(FIdDataSourceProvider(registry)))
        registry.updateService(ServiceKey("", FIdExistenceDataSource::class), lazy(FIdExistenceDataSourceProvider))
        // This is the last registration. Its provider receives the registry like most entries and
        // is cached with lazy.
        registry.updateService(ServiceKey("", CleanUpWhenOpportunityExpires::class), lazy(CleanUpWhenOpportunityExpiresProvider(registry)))
    }
}
