/*
 * Extends the C generator so one run also writes FMU files and builds them. generate() registers
 * two output paths and their settings before handing over to the inherited generation.
 * initGenerationArtifacts adds the FMU main source, the model description, the timer service
 * source and header, and a makefile, each paired with its template and output location.
 * generateArtifacts first runs the inherited generation, then copies the SDK, configures the build
 * and runs it, in that order.
 */
package com.syvilia.sct.fmi.generator.fmu.transformation;

import com.google.inject.Inject;
import com.syvilia.sct.fmi.generator.fmu.extensions.FMUNaming;
import com.syvilia.sct.fmi.generator.fmu.files.FMUSource;
import com.syvilia.sct.fmi.generator.fmu.files.Makefile;
import com.syvilia.sct.fmi.generator.fmu.files.ModelDescription;
import com.syvilia.sct.fmi.generator.fmu.files.TimerService;
import com.syvilia.sct.fmi.generator.fmu.files.TimerServiceHeader;
import com.syvilia.sct.fmi.generator.fmu.util.BuildUtil;
import com.syvilia.sct.fmi.generator.fmu.util.CopyUtil;
import com.syvilia.sct.generator.c.CGenerator;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.Map;

import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.generator.OutputConfiguration;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

@SuppressWarnings("all")
public class FMUCGenerator extends CGenerator {
  @Inject
  private IGenArtifactConfigurations configs;
  
  @Inject
  @Extension
  protected FMUNaming fmuNaming;
  
  @Inject
  private FMUSource fmuSource;
  
  @Inject
  private TimerService timerServiceSource;
  
  @Inject
  private TimerServiceHeader timerServiceHeader;
  
  @Inject
  private ModelDescription modelDescription;
  
  @Inject
  private Makefile makefile;
  
  @Inject
  @Extension
  private CopyUtil copyUtil;
  
  @Inject
  @Extension
  private BuildUtil buildUtil;
  
  /**
   * Output configuration keys: PROJECT_OUTPUT is given the empty path and BUILD_OUTPUT the path
   * Debug in generate().
   */
  public final static String PROJECT_OUTPUT = "PROJECT_OUTPUT";
  
  public final static String BUILD_OUTPUT = "BUILD_OUTPUT";
  
  @Override
  public void generate(final ExecutionFlow s, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
    // Each key's path is set first and its configuration is then looked up by the same key;
    // operator_doubleArrow applies the procedure to that object, which turns off directory
    // creation and clearing and turns on overwriting existing files.
    fsa.setOutputPath(FMUCGenerator.PROJECT_OUTPUT, "");
    Map<String, OutputConfiguration> _outputConfigurations = fsa.getOutputConfigurations();
    OutputConfiguration _get = _outputConfigurations.get(FMUCGenerator.PROJECT_OUTPUT);
    final Procedure1<OutputConfiguration> _function = new Procedure1<OutputConfiguration>() {
      public void apply(final OutputConfiguration it) {
        it.setCreateOutputDirectory(false);
        it.setCanClearOutputDirectory(false);
        it.setOverrideExistingResources(true);
      }
    };
    ObjectExtensions.<OutputConfiguration>operator_doubleArrow(_get, _function);
    fsa.setOutputPath(FMUCGenerator.BUILD_OUTPUT, "Debug");
    Map<String, OutputConfiguration> _outputConfigurations_1 = fsa.getOutputConfigurations();
    OutputConfiguration _get_1 = _outputConfigurations_1.get(FMUCGenerator.BUILD_OUTPUT);
    final Procedure1<OutputConfiguration> _function_1 = new Procedure1<OutputConfiguration>() {
      public void apply(final OutputConfiguration it) {
        it.setCreateOutputDirectory(false);
        it.setCanClearOutputDirectory(false);
        it.setOverrideExistingResources(true);
      }
    };
    ObjectExtensions.<OutputConfiguration>operator_doubleArrow(_get_1, _function_1);
    // The inherited generation runs last, so both configurations are already set when files are
    // written.
    super.generate(s, entry, fsa);
  }
  
  @Override
  public void generateArtifacts(final ExecutionFlow s, final GeneratorEntry entry, final IFileSystemAccess fsa, final IGenArtifactConfigurations locations) {
    // Generated sources must exist before the SDK is copied and the build is configured and run.
    super.generateArtifacts(s, entry, fsa, locations);
    this.copyUtil.copySDK(entry);
    this.buildUtil.configureBuild(entry);
    this.buildUtil.runBuild(entry);
  }
  
  @Override
  protected void initGenerationArtifacts(final ExecutionFlow s, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
    super.initGenerationArtifacts(s, entry, locations);
    // The main source file name comes from the flow via fmuMain, so each state machine gets its
    // own FMU source name.
    String _c = this.fmuNaming.c(this.fmuNaming.fmuMain(s));
    String _sourceOutput = this.getSourceOutput(entry);
    locations.configure(_c, _sourceOutput, this.fmuSource);
    String _sourceOutput_1 = this.getSourceOutput(entry);
    locations.configure("modelDescription.xml", _sourceOutput_1, this.modelDescription);
    String _c_1 = this.fmuNaming.c("sc_timer_service");
    String _sourceOutput_2 = this.getSourceOutput(entry);
    locations.configure(_c_1, _sourceOutput_2, this.timerServiceSource);
    String _h = this.fmuNaming.h("sc_timer_service");
    String _headerOutput = this.getHeaderOutput(entry);
    locations.configure(_h, _headerOutput, this.timerServiceHeader);
    // The makefile targets file goes under PROJECT_OUTPUT, which generate() maps to the empty
    // path, while every other templated file uses the entry's source or header output.
    locations.configure("makefile.targets", FMUCGenerator.PROJECT_OUTPUT, this.makefile);
    String _sourceOutput_3 = this.getSourceOutput(entry);
    // These three entries get a null template and the flag set to true, unlike the entries above;
    // build maps to BUILD_OUTPUT, which generate() sets to Debug.
    locations.configure("source-file", _sourceOutput_3, null, true);
    String _headerOutput_1 = this.getHeaderOutput(entry);
    locations.configure("header-file", _headerOutput_1, null, true);
    locations.configure("build", FMUCGenerator.BUILD_OUTPUT, null, true);
  }
}
