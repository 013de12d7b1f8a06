/*
 * Renders the Makefile text that packs the compiled shared library and modelDescription.xml into a
 * zip-based .fmu archive. Variables at the top take the target architecture and library file name
 * from the default build configuration, and the source folder from the artifact locations. The
 * archive rule depends on the shared library, stages files in a temporary fmu directory, zips them
 * into the archive named after the shortened model identifier, and removes the staging directory
 * again. The two path helpers reduce an artifact path, relative to the build location, to its
 * directory.
 */
package com.syvilia.sct.fmi.generator.fmu.files;

import com.syvilia.sct.fmi.generator.fmu.util.BuildUtil;
import com.syvilia.sct.fmi.generator.fmu.util.FMUUtil;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import javax.inject.Inject;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * This generates the Makefile that packages the shared library and the
 * model description into the .fmu file.
 */
public class Makefile implements IContentTemplate {
	@Inject
	@Extension
	private FMUUtil fmuUtil;

	@Inject
	@Extension
	private BuildUtil buildUtil;
	
	/**
	 * Only modelEntry and locations are read; the flow argument is not used.
	 */
	@Override
	public String content(ExecutionFlow entry, GeneratorEntry modelEntry, @Extension IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.newLine();
		_builder.append("# Build the .fmu files for both co-simulation and model-exchange.");
		_builder.newLine();
		_builder.append("#");
		_builder.newLine();
		_builder.append("# The build_fmu script calls make with the appropriate makefile variables set.");
		_builder.newLine();
		_builder.newLine();
		_builder.append("# The architecture: linux32, linux64, darwin32, darwin64");
		_builder.newLine();
		_builder.append("ARCH = ");
		// Architecture and library extension both come from the same default build configuration,
		// so they describe one target.
		_builder.append(buildUtil.architecture(buildUtil.buildInfo(modelEntry).getDefaultConfiguration()));
		_builder.newLineIfNotEmpty();
		_builder.append("SHARED_LIBRARY = ");
		// The library file name is the model identifier plus that extension; for example an
		// identifier M with extension so gives M.so.
		_builder.append(fmuUtil.modelIdentifier());
		_builder.append(".");
		_builder.append(buildUtil.sharedLibraryExtension(buildUtil.buildInfo(modelEntry).getDefaultConfiguration()));
		_builder.newLineIfNotEmpty();
		_builder.append("SOURCE_FOLDER = \"");
		_builder.append(sourcePath(locations));
		_builder.append("\"");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// As the first rule, fmu is what make builds by default, and it only depends on the
		// archive.
		_builder.append("fmu: ");
		_builder.append(fmuUtil.shortenSegments(fmuUtil.modelIdentifier()));
		_builder.append(".fmu");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append(fmuUtil.shortenSegments(fmuUtil.modelIdentifier()));
		_builder.append(".fmu: $(SHARED_LIBRARY)");
		_builder.newLineIfNotEmpty();
		// Make requires recipe lines to start with a tab, hence the literal tab before each
		// command.
		_builder.append("	");
		// Clearing any leftover staging directory first keeps files from an earlier run out of the
		// archive.
		_builder.append("rm -rf fmu");
		_builder.newLine();
		_builder.append("	");
		_builder.append("mkdir -p fmu/binaries/$(ARCH) fmu/sources fmu/documentation");
		_builder.newLine();
		_builder.append("	");
		// $< is the first prerequisite, the shared library, copied under the architecture folder.
		_builder.append("cp $< fmu/binaries/$(ARCH)");
		_builder.newLine();
		_builder.append("	");
		_builder.append("cp ");
		// The model description path is resolved relative to the build location, like the other
		// paths in this Makefile.
		String _relativeTo = locations.relativeTo("modelDescription.xml", "build");
		_builder.append(_relativeTo, "	");
		_builder.append(" fmu/modelDescription.xml");
		_builder.newLineIfNotEmpty();
		_builder.append("	");
		// Zipping from inside the staging directory keeps the fmu/ prefix out of the archive
		// entries; $@ is the target, the .fmu file one level up.
		_builder.append("(cd fmu; zip -q -r ../$@ *)");
		_builder.newLine();
		_builder.append("	");
		_builder.append("rm -rf fmu");
		_builder.newLine();
		_builder.append("	");
		_builder.newLine();
		return _builder.toString();
	}

	protected String sourcePath(@Extension IGenArtifactConfigurations locations) {
		// Backslashes become forward slashes so Windows paths split on the same separator and suit
		// make. Example: src\Model.c becomes src/Model.c and the result is src; a bare file name
		// with no slash is returned unchanged.
		String _sb = locations.relativeTo("source-file", "build").replace("\\", "/");
		String _xifexpression = (null);
		int _lastIndexOf = _sb.lastIndexOf("/");
		boolean _greaterEqualsThan = (_lastIndexOf >= 0);
		if (_greaterEqualsThan) {
			_xifexpression = _sb.substring(0, _sb.lastIndexOf("/"));
		} else {
			_xifexpression = _sb;
		}
		return _xifexpression;
	}
	
	protected String headerPath(@Extension IGenArtifactConfigurations locations) {
		// Same steps as sourcePath, applied to the header file location.
		String _sb = locations.relativeTo("header-file", "build").replace("\\", "/");
		String _xifexpression = (null);
		int _lastIndexOf = _sb.lastIndexOf("/");
		boolean _greaterEqualsThan = (_lastIndexOf >= 0);
		if (_greaterEqualsThan) {
			_xifexpression = _sb.substring(0, _sb.lastIndexOf("/"));
		} else {
			_xifexpression = _sb;
		}
		return _xifexpression;
	}
}
